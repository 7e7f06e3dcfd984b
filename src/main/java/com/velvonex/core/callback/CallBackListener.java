/*
 * Generic result callback: a value on success, or a code and message.
 */
package com.velvonex.core.callback;

public interface CallBackListener<T> {
    void onSuccess(T t);

    void onFailure(int errorCode, String errorMessage);
}
