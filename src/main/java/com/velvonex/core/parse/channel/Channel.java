/*
 * Subclasses supply init, login, logout, pay, exit, role upload and certification handling. The
 * base only stores the logout listener and the user given to onLoginResponse, leaving both fields
 * for subclasses to read.
 */
package com.velvonex.core.parse.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;

/**
 * Base of a channel: Project forwards the SDK's calls and the activity lifecycle to it. The
 * lifecycle calls do nothing unless a channel overrides them.
 */
public abstract class Channel {
    /**
     * Null until setLogoutListener is called; a later call replaces it.
     */
    protected LogoutListener mLogoutListener;
    /**
     * Null until onLoginResponse is called; each response replaces the previous user.
     */
    protected UserInfo mUserInfo;

    /**
     * Results come back only through initListener; nothing is returned.
     */
    public abstract void init(Context context, InitListener initListener);

    public abstract void login(Context context, CallBackListener<LoginInfo> loginInfoCallBackListener);

    public abstract void logout(Context context, LogoutListener logoutListener);

    public void setLogoutListener(LogoutListener logoutListener) {
        mLogoutListener = logoutListener;
    }

    /**
     * An override that skips super leaves mUserInfo unset.
     */
    public void onLoginResponse(Context context, UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public abstract void pay(Context context, Order order, Role role, PayListener payListener);

    public abstract void exit(Context context, ExitListener exitListener);

    /**
     * type says which role event is uploaded; the example game passes StatusCode.ENTER_SERVER.
     */
    public abstract void uploadRoleInfo(Context context, int type, Role role);

    public abstract void onCertified();

    public abstract void getCertificationInfo(Context context, CertificationInfoListener infoListener);

    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void onStart(Context context) {
    }

    public void onRestart(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Context context, Intent intent) {
    }
}
