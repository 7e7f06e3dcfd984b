/*
 * Requests a code for the typed phone number, then logs in with the number and code behind a
 * progress dialog. On success it reports the server's user through Action and closes the screen;
 * on failure it shows a toast and reports.
 */
package com.velvonex.plugin.login.ui;

import android.view.View;
import android.widget.EditText;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.sdk.mkt.R;

/**
 * Login with a phone number and the code the server sends to it.
 */
public class PhoneLoginActivity extends BaseAccountActivity implements View.OnClickListener {
    private EditText mPhone;
    private EditText mCode;

    @Override
    public int getContentView() {
        return R.layout.jh_activity_phone_login;
    }

    @Override
    public void initVariable() {
        mPhone = findViewById(R.id.jh_phone);
        mCode = findViewById(R.id.jh_code);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_send_code).setOnClickListener(this);
        findViewById(R.id.jh_login).setOnClickListener(this);
        findViewById(R.id.jh_back_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read on every tap, including the back button, where it goes unused.
        String phone = mPhone.getText().toString().trim();
        if (id == R.id.jh_send_code) {
            // No dialog and no branching: the server's message is toasted whether sending
            // succeeded or not.
            HttpHelper.sendCode(this, phone, responseResult -> showToast(responseResult.getMessage()));
        } else if (id == R.id.jh_login) {
            showMyDialog();
            HttpHelper.phoneLogin(this, phone, mCode.getText().toString().trim(), responseResult -> {
                hideMyDialog();
                int statusCode = responseResult.getStatusCode();
                if (statusCode == StatusCode.LOGIN_SUCCESS) {
                    // The server's user must be non-null here, as Action reads its authorize code
                    // for this status.
                    action.handlerResult(statusCode, "", responseResult.getData());
                    finish();
                } else {
                    showToast(responseResult.getMessage());
                    // Action checks the register codes first, so a failure code equal to one of
                    // them would reach a register callback instead of onLoginFail.
                    action.handlerResult(statusCode, responseResult.getMessage(), new User());
                }
            });
        } else if (id == R.id.jh_back_login) {
            jumpToAccountLoginActivity();
        }
    }
}
