package com.velvonex.plugin.pay.callback;

/**
 * Result of PayPlugin.pay; each id is the velvonex order id.
 */
public interface PayListener {

    void onWalletPaySuccess(String orderId);

    void onPaySuccess(String orderId);

    void onPayFail(int errorCode, String errorMessage);
}
