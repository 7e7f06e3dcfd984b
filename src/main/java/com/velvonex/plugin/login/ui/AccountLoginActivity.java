/*
 * Reads the account and password fields and routes each of seven clickable views to an action from
 * BaseAccountActivity: login, quick game, a move to register or phone login, customer service, or
 * one of the two agreements.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velvonex.base.bean.User;
import com.velvonex.base.network.Url;
import com.velvonex.sdk.mkt.R;

/**
 * The screen LoginPlugin.login opens: account login, quick game and the links to the other
 * screens.
 */
public class AccountLoginActivity extends BaseAccountActivity implements View.OnClickListener {
    private EditText mAccount;
    private EditText mPassword;

    @Override
    public int getContentView() {
        return R.layout.jh_activity_account_login;
    }

    @Override
    public void initVariable() {
        mAccount = findViewById(R.id.jh_account);
        mPassword = findViewById(R.id.jh_password);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
        // All seven views share this activity as listener; onClick tells them apart by id.
        for (int id : new int[]{R.id.jh_login, R.id.jh_quick_game, R.id.jh_to_register, R.id.jh_to_phone_login,
                R.id.jh_customer_service, R.id.jh_user_protocol, R.id.jh_privacy_protocol}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_login) {
            // A fresh User is built on each tap, so it always carries the fields' current text.
            User user = new User();
            // The account is trimmed but the password is taken as typed, so spaces in a password
            // are kept.
            user.setAccount(mAccount.getText().toString().trim());
            user.setPassword(mPassword.getText().toString());
            accountLogin(user);
        } else if (id == R.id.jh_quick_game) {
            quickGame();
        } else if (id == R.id.jh_to_register) {
            jumpToAccountRegisterActivity();
        } else if (id == R.id.jh_to_phone_login) {
            jumpToPhoneLoginActivity();
        } else if (id == R.id.jh_customer_service) {
            // The screen is opened without finishing this one, so back returns to this login
            // screen.
            startActivity(false, new Bundle(), ContactServiceActivity.class);
        } else if (id == R.id.jh_user_protocol) {
            openProtocol(ProtocolActivity.USER_PROTOCOL, Url.USER_PROTOCOL);
        } else if (id == R.id.jh_privacy_protocol) {
            openProtocol(ProtocolActivity.PRIVACY_PROTOCOL, Url.PRIVACY_PROTOCOL);
        }
    }
}
