/*
 * LogPlugin: a plain stand-in for an ad-attribution (marketing) SDK plugin. The app names it in
 * its manifest meta-data JH_PLUGINS, PluginManager creates it by reflection, and it only logs each
 * forwarded event with android.util.Log under the tag "LogPlugin", one line per call.
 */
package com.velvonex.stubs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.plugin.Plugin;

import java.util.Arrays;

public class LogPlugin implements Plugin {
    private static final String TAG = "LogPlugin";

    private static String name(Object o) {
        return o == null ? "null" : o.getClass().getSimpleName();
    }

    @Override
    public void onInit(Context context) {
        Log.i(TAG, "onInit");
    }

    @Override
    public void onRegister(Context context, boolean success) {
        Log.i(TAG, "onRegister success=" + success);
    }

    @Override
    public void onLoginResponse(Activity activity, UserInfo userInfo) {
        Log.i(TAG, "onLoginResponse user=" + (userInfo == null ? "null" : userInfo.getUserId()));
    }

    @Override
    public void onPay(Context context, Order order) {
        if (order == null) {
            Log.i(TAG, "onPay order=null");
            return;
        }
        Log.i(TAG, "onPay order=" + order.getOrderId() + " amount=" + order.getAmount()
                + " product=" + order.getProductName() + " velvonexOrder=" + order.getVelvonexOrderId());
    }

    @Override
    public void onExit(Activity activity) {
        Log.i(TAG, "onExit activity=" + name(activity));
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "onCreate activity=" + name(activity) + " restored=" + (savedInstanceState != null));
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "onResume activity=" + name(activity));
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "onPause activity=" + name(activity));
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult code=" + requestCode + " permissions=" + Arrays.toString(permissions)
                + " results=" + Arrays.toString(grantResults));
    }
}
