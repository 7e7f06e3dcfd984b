/*
 * Receives login and registration outcomes; BaseActivity.Action chooses which method is called.
 */
package com.velvonex.plugin.login.callback;

public interface LoginListener {
    void onLoginSuccess(String authorizeCode);

    void onLoginFail(int errorCode, String errorMessage);

    void onRegisterSuccess();

    void onRegisterFail();
}
