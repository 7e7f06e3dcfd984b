/*
 * Adapts the generic Channel contract to the login and pay plugins, turning each plugin callback
 * into the callback type the core layer expects. init must run first: it initialises the login
 * plugin and installs a standing logout listener that passes plugin-side logouts to the inherited
 * mLogoutListener. Login returns only an authorize code. Once the core layer has a user,
 * onLoginResponse hands its id and token back to the login plugin, and pay later reads the same
 * inherited user info. A pay-view success raises a flag that the next onResume consumes to refresh
 * the welfare preview once.
 */
package com.velvonex.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.utils.Log;
import com.velvonex.core.bean.CertificationInfo;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.parse.channel.Channel;
import com.velvonex.plugin.login.api.LoginPlugin;
import com.velvonex.plugin.login.callback.CertificationListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;
import com.velvonex.plugin.pay.api.PayPlugin;

public class VelvoNexSDK extends Channel {
    /**
     * Set when a payment reports success through the pay view, and cleared by onResume after it
     * refreshes the welfare preview, so each such payment triggers at most one refresh on return.
     */
    private boolean isPayViewBack = false;

    @Override
    public void init(Context context, InitListener initListener) {
        // The init outcome goes straight to the core listener, with the plugin's error code and
        // message unchanged.
        LoginPlugin.getInstance().init(context, new com.velvonex.plugin.login.callback.InitListener() {
            @Override
            public void initSuccess() {
                initListener.initSuccess();
            }

            @Override
            public void initFail(int errorCode, String errorMessage) {
                initListener.initFail(errorCode, errorMessage);
            }
        });
        // This listener stays installed after init and covers logouts the plugin starts itself,
        // separate from the per-call listener that logout passes in.
        LoginPlugin.getInstance().setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                Log.d("velvonex setLogoutListener onLogoutSuccess");
                mLogoutListener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail() {

            }
        });
    }

    @Override
    public void login(final Context context, final CallBackListener<LoginInfo> loginInfoCallBackListener) {
        Log.d(this + ":" + Thread.currentThread().getStackTrace()[2].getMethodName());
        Log.d("Context:" + context + " , LoginListener:" + loginInfoCallBackListener);

        // The plugin reports four events. Login success and failure go to the caller's listener,
        // while register success and failure go to PluginManager as true or false and never reach
        // the caller.
        LoginPlugin.getInstance().login(context, new LoginListener() {
            @Override
            public void onLoginSuccess(String authorizeCode) {
                Log.d("velvonex onLoginSuccess, authorizeCode is " + authorizeCode);
                // Only the authorize code is filled in; the user id and token arrive later through
                // onLoginResponse.
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setAuthorizeCode(authorizeCode);
                loginInfoCallBackListener.onSuccess(loginInfo);
            }

            @Override
            public void onLoginFail(int errorCode, String errorMessage) {
                Log.d("velvonex onLoginFail");
                loginInfoCallBackListener.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onRegisterSuccess() {
                Log.d("velvonex onRegisterSuccess");
                PluginManager.getInstance().onRegister(context, true);
            }

            @Override
            public void onRegisterFail() {
                Log.d("velvonex onRegisterFail");
                PluginManager.getInstance().onRegister(context, false);
            }
        });
    }

    @Override
    public void logout(final Context context, final com.velvonex.core.callback.LogoutListener logoutListener) {
        Log.d("velvonex logout");
        LoginPlugin.getInstance().logout(context, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                Log.d("velvonex onLogoutSuccess");
                logoutListener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail() {
                logoutListener.onLogoutFail();
            }
        });
    }

    @Override
    public void onLoginResponse(Context context, UserInfo userInfo) {
        super.onLoginResponse(context, userInfo);
        // Forwarding is skipped when the user id is the empty string, so the plugin only learns of
        // a logged-in user that has an id.
        if (!userInfo.getUserId().equals("")) {
            LoginPlugin.getInstance().onLoginResponse(context, userInfo.getUserId(), userInfo.getAccessToken());
        }
    }

    @Override
    public void pay(final Context context, final Order order, Role role, final PayListener payListener) {
        Log.d(this + ":" + Thread.currentThread().getStackTrace()[2].getMethodName());
        Log.d("Order:" + order);
        // User id and token come from the inherited mUserInfo, so a login response must have set
        // it before pay is called.
        PayPlugin.getInstance().pay(context, mUserInfo.getUserId(), mUserInfo.getAccessToken(), role, order, new com.velvonex.plugin.pay.callback.PayListener() {
            @Override
            public void onWalletPaySuccess(String orderId) {
                Log.d("velvonex onWalletPaySuccess");
                // A wallet payment is completed here: the welfare preview is refreshed, the
                // plugin's order id is stored on the order, and OrderAction reports success.
                // payListener is not called on this path.
                PayPlugin.getInstance().getWelfarePreviewInfo();
                order.setVelvonexOrderId(orderId);
                OrderAction.getInstance().onPaySuccess(context, order);
            }

            @Override
            public void onPaySuccess(String orderId) {
                Log.d("velvonex onPaySuccess");
                // The flag defers the welfare refresh to onResume, after the pay view has closed
                // and the game is back in front.
                isPayViewBack = true;
                payListener.paySuccess(orderId);
            }

            @Override
            public void onPayFail(int errorCode, String errorMessage) {
                Log.d("velvonex onPayFail, code is " + errorCode + ", msg is " + errorMessage);
                // The error code and message reach only the log; payListener gets a bare failure.
                payListener.payFail();
            }
        });
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        // Runs the deferred refresh once and clears the flag, so later resumes do nothing until
        // the next pay-view success.
        if (isPayViewBack) {
            PayPlugin.getInstance().getWelfarePreviewInfo();
            isPayViewBack = false;
        }
    }

    @Override
    public void exit(Context context, final ExitListener exitListener) {
        Log.d("velvonex exit");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The positive button keeps the game running and reports exitCancel, and the negative
        // button reports exitSuccess; each dismisses the dialog first.
        builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                exitListener.exitCancel();
            }
        }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                exitListener.exitSuccess();
            }
        }).setMessage("确定要退出游戏吗?").create().show();
    }

    @Override
    public void uploadRoleInfo(Context context, int type, Role role) {
        // Only the role is forwarded; the report type and context are not used.
        LoginPlugin.getInstance().reportRoleInfo(role);
    }

    @Override
    public void onCertified() {
        LoginPlugin.getInstance().onCertified();
    }

    @Override
    public void getCertificationInfo(Context context, final CertificationInfoListener infoListener) {
        LoginPlugin.getInstance().getCertificationInfo(new CertificationListener() {
            @Override
            public void getCertificationInfo(int age, boolean isAuthentication) {
                CertificationInfo certificationInfo = new CertificationInfo();
                certificationInfo.setAge(age);
                // An age above 17 counts as adult: 17 gives false, 18 gives true.
                certificationInfo.setAdult(age > 17);
                certificationInfo.setRealNameAuthentication(isAuthentication);
                // AUTHENTICATION_OK is the result code of every certification reply.
                infoListener.onResult(StatusCode.AUTHENTICATION_OK, certificationInfo);
            }
        });
    }
}
