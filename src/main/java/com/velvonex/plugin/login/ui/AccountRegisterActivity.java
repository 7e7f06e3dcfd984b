/*
 * Sends the typed account and password to HttpHelper.accountRegister behind a progress dialog and
 * reports the result through Action. On success it passes the user returned by the server to
 * accountLogin.
 */
package com.velvonex.plugin.login.ui;

import android.view.View;
import android.widget.EditText;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.sdk.mkt.R;

/**
 * Registers an account with a password of the user's choice, then logs in with it.
 */
public class AccountRegisterActivity extends BaseAccountActivity implements View.OnClickListener {
    private EditText mAccount;
    private EditText mPassword;

    @Override
    public int getContentView() {
        return R.layout.jh_activity_account_register;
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
        findViewById(R.id.jh_register).setOnClickListener(this);
        findViewById(R.id.jh_back_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only two views are wired, so any other tap is the register button.
        if (v.getId() == R.id.jh_back_login) {
            jumpToAccountLoginActivity();
            return;
        }
        User user = new User();
        user.setAccount(mAccount.getText().toString().trim());
        user.setPassword(mPassword.getText().toString());
        showMyDialog();
        HttpHelper.accountRegister(this, user, responseResult -> {
            // Hiding first means the dialog closes on both branches.
            hideMyDialog();
            int statusCode = responseResult.getStatusCode();
            if (statusCode == StatusCode.REGISTER_SUCCESS) {
                action.handlerResult(statusCode, "", user);
                // The login uses the server's returned user, not the one built from the fields.
                accountLogin(responseResult.getData());
            } else {
                showToast(responseResult.getMessage());
                // Action maps the code by value: REGISTER_FAIL reaches onRegisterFail, and any
                // other failure code reaches onLoginFail.
                action.handlerResult(statusCode, responseResult.getMessage(), new User());
            }
        });
    }
}
