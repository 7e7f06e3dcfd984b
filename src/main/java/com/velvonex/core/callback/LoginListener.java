/*
 * Gets the login info on success, else a code and message.
 */
package com.velvonex.core.callback;

import com.velvonex.base.bean.LoginInfo;

public interface LoginListener {
    void loginSuccess(LoginInfo loginInfo);

    void loginFail(int errorCode, String errorMessage);
}
