package com.velvonex.base.network;

/**
 * Called once on the main thread when a request has finished, successfully or not.
 */
public interface HttpCallBack<T> {
    void onFinished(ResponseResult<T> result);
}
