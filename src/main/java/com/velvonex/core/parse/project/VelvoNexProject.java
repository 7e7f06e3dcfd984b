/*
 * Overrides Project's pay and announcement listener, using the mChannel, mContext,
 * mAntiIndulgenceAction and mLoginListener it inherits.
 */
package com.velvonex.core.parse.project;

import android.content.Context;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.utils.Log;
import com.velvonex.core.announcement.AnnouncementListener;
import com.velvonex.core.antiindulgence.AntiIndulgenceListener;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.PayListener;

/**
 * The SDK's one project: a payment passes the pay-limit check before the channel's pay, and login
 * goes to the channel once the announcement is done.
 */
class VelvoNexProject extends Project {

    @Override
    public void pay(final Context context, final Order order, final Role role, final PayListener payListener) {
        Log.d(getClass().getSimpleName() + " pay " + order);
        // The channel's pay runs only if the check calls unlimited; otherwise payListener is not
        // called from this method.
        mAntiIndulgenceAction.hasPayLimit(context, order, role, new AntiIndulgenceListener() {
            @Override
            public void unlimited() {
                mChannel.pay(context, order, role, payListener);
            }
        });
    }

    @Override
    public AnnouncementListener getAnnouncementListener() {
        // Each call builds a new listener. When the announcement finishes, it starts the channel's
        // login with the context Project holds.
        return new AnnouncementListener() {
            @Override
            public void announcementFinish() {
                mChannel.login(mContext, new CallBackListener<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        // The channel's result goes to the game's LoginListener unchanged: success
                        // with the LoginInfo, failure with the same code and message.
                        mLoginListener.loginSuccess(loginInfo);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        mLoginListener.loginFail(errorCode, errorMessage);
                    }
                });
            }
        };
    }
}
