/*
 * Reports whether initialization succeeded, or its error code and message.
 */
package com.velvonex.plugin.login.callback;

public interface InitListener {
    void initSuccess();

    void initFail(int errorCode, String errorMessage);
}
