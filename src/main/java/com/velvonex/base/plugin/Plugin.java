package com.velvonex.base.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.UserInfo;

/**
 * A marketing (ad-attribution) plugin that the app names in its manifest meta-data JH_PLUGINS;
 * PluginManager creates it by reflection and forwards the SDK's events to it.
 */
public interface Plugin {
    void onInit(Context context);

    void onRegister(Context context, boolean success);

    void onLoginResponse(Activity activity, UserInfo userInfo);

    void onPay(Context context, Order order);

    void onExit(Activity activity);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
