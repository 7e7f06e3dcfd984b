/*
 * Callback telling whether a logout succeeded or failed, without further detail.
 */
package com.velvonex.plugin.login.callback;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutFail();
}
