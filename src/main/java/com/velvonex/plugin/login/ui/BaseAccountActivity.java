/*
 * Shared steps for the login screens: opening the account login, phone login, register and
 * protocol screens, a one-tap quick registration, and an account login. quickGame registers
 * through HttpHelper.quickRegister. On success, saveQuickAccountImage asks for storage permission,
 * saves a picture of the new account if it is granted, and then calls accountLogin with that
 * account either way. accountLogin fills the caller's User from the reply, reports through
 * action.handlerResult and finishes on success. Both requests show the loading dialog first and
 * hide it as the first step of their callback.
 */
package com.velvonex.plugin.login.ui;

import android.Manifest;
import android.os.Bundle;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.LimitFastCallUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.plugin.login.utils.Screenshot;

import java.util.List;

public abstract class BaseAccountActivity extends BaseActivity {

    /**
     * Login goes ahead whether storage permission is granted or denied; only the saved picture and
     * its toast depend on the grant.
     */
    private void saveQuickAccountImage(final User user) {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionListener() {
                    @Override
                    public void onGranted() {
                        Log.d("onGranted");
                        Screenshot.save(BaseAccountActivity.this, user);
                        showToast("账号密码已保存在手机图库中");
                        // Inside the listener, this is the anonymous PermissionListener, so the
                        // log names the listener rather than the activity.
                        Log.d(this + ":accountLogin");
                        accountLogin(user);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        Log.d("onDenied");
                        Log.d(this + ":accountLogin");
                        accountLogin(user);
                    }
                });
    }

    protected void jumpToAccountLoginActivity() {
        startActivity(true, new Bundle(), AccountLoginActivity.class);
    }

    protected void jumpToPhoneLoginActivity() {
        startActivity(true, new Bundle(), PhoneLoginActivity.class);
    }

    protected void jumpToAccountRegisterActivity() {
        startActivity(true, new Bundle(), AccountRegisterActivity.class);
    }

    protected void openProtocol(int protocolFlag, String protocolUrl) {
        Bundle bundle = new Bundle();
        bundle.putInt("PROTOCOL_FLAG", protocolFlag);
        // protocolUrl is a format string: the result of MetaInfo.hasShowLogo fills its first
        // placeholder, and a URL without one comes out unchanged because String.format ignores
        // extra arguments.
        bundle.putString("PROTOCOL_URL", String.format(protocolUrl, MetaInfo.hasShowLogo(this)));
        startActivity(false, bundle, ProtocolActivity.class);
    }

    protected void quickGame() {
        // When LimitFastCallUtil.isFastCall() returns true the call does nothing, so no dialog or
        // request is started.
        if (!LimitFastCallUtil.isFastCall()) {
            showMyDialog();
            HttpHelper.quickRegister(BaseAccountActivity.this, new HttpCallBack<User>() {
                @Override
                public void onFinished(ResponseResult<User> responseResult) {
                    hideMyDialog();
                    int statusCode = responseResult.getStatusCode();
                    // Every outcome is reported with an empty User before the branch; the
                    // registered account reaches the caller later, through the login started from
                    // saveQuickAccountImage.
                    action.handlerResult(statusCode, "", new User());
                    if (statusCode == StatusCode.REGISTER_SUCCESS) {
                        saveQuickAccountImage(responseResult.getData());
                    } else {
                        showToast(responseResult.getMessage());
                    }
                }
            });
        }
    }

    protected void accountLogin(final User user) {
        showMyDialog();
        HttpHelper.accountLogin(this, user, new HttpCallBack<User>() {
            @Override
            public void onFinished(ResponseResult<User> responseResult) {
                hideMyDialog();
                int statusCode = responseResult.getStatusCode();
                if (statusCode == StatusCode.LOGIN_SUCCESS) {
                    // The user id and authorize code are written into the User passed in, so
                    // handlerResult gets the caller's own object; finish closes the screen only on
                    // this path.
                    user.setUserId(responseResult.getData().getUserId());
                    user.setAuthorizeCode(responseResult.getData().getAuthorizeCode());
                    action.handlerResult(statusCode, "", user);
                    finish();
                } else {
                    showToast(responseResult.getMessage());
                    // On failure the screen stays open, and the server message goes both to a
                    // toast and to handlerResult with an empty User.
                    action.handlerResult(statusCode, responseResult.getMessage(), new User());
                }

            }
        });
    }
}
