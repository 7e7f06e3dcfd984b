/*
 * Gives the login screens one setup order, permission requests routed through a shared
 * PermissionUtil, a single progress dialog and a launch helper that can close the current screen.
 * Action turns a status code from a screen's request into the matching LoginListener call.
 */
package com.velvonex.plugin.login.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.utils.PermissionUtil;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.api.LoginPlugin;
import com.velvonex.plugin.login.callback.LoginListener;

/**
 * Base of the login screens: onCreate sets getContentView(), then runs initVariable, initView and
 * initListener.
 */
public abstract class BaseActivity extends Activity {
    protected final Action action = new Action();
    private final PermissionUtil mPermissionUtil = new PermissionUtil();
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initVariable, whose findViewById lookups would otherwise
        // return null.
        setContentView(getContentView());
        initVariable();
        initView();
        initListener();
    }

    public abstract int getContentView();

    public abstract void initVariable();

    public abstract void initView();

    public abstract void initListener();

    protected void requestPermissions(String[] permissions, PermissionListener listener) {
        mPermissionUtil.requestPermissions(this, permissions, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here lets a request made through requestPermissions reach its listener.
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void startActivity(boolean finishThis, Bundle bundle, Class<?> cls) {
        startActivity(new Intent(this, cls).putExtras(bundle));
        // Finishing after the launch takes this screen off the back stack.
        if (finishThis) {
            finish();
        }
    }

    protected void showToast(String message) {
        ToastUtil.getInstance(this).showShortToast(message);
    }

    protected void showMyDialog() {
        // Dismissing first keeps a repeat call from stranding an earlier dialog on screen.
        hideMyDialog();
        mDialog = ProgressDialog.show(this, null, "请稍候…");
    }

    protected void hideMyDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Clearing the field makes repeat calls do nothing.
            mDialog = null;
        }
    }

    /**
     * Hands a login screen's result to the listener given to LoginPlugin.login.
     */
    public static class Action {
        public void handlerResult(int statusCode, String message, User user) {
            // The listener is read on each call and must be set by then; any code other than the
            // three below ends in onLoginFail.
            LoginListener listener = LoginPlugin.getInstance().getLoginListener();
            if (statusCode == StatusCode.REGISTER_SUCCESS) {
                listener.onRegisterSuccess();
            } else if (statusCode == StatusCode.REGISTER_FAIL) {
                listener.onRegisterFail();
            } else if (statusCode == StatusCode.LOGIN_SUCCESS) {
                // Only this branch reads the user, so other results may carry an empty User.
                listener.onLoginSuccess(user.getAuthorizeCode());
            } else {
                listener.onLoginFail(statusCode, message);
            }
        }
    }
}
