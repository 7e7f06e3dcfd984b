/*
 * Checks with the server whether the current user may pay and, if not, shows a notice instead of
 * letting the payment go ahead. The user info and age must be stored through setUserData and
 * setAge before hasPayLimit runs, because it builds the request from them. Only a successful reply
 * with status 2 counts as a limit, and every other outcome calls unlimited.
 */
package com.velvonex.core.antiindulgence;

import android.content.Context;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.base.utils.Log;

import org.json.JSONObject;

public class AntiIndulgenceAction {
    private UserInfo mUserInfo;
    private int mAge;
    private static AntiIndulgenceAction mInstance;

    private AntiIndulgenceAction() {

    }

    /**
     * Lazily created shared instance; the stored user and age stay on it between calls.
     */
    public static AntiIndulgenceAction getInstance() {
        if (mInstance == null) {
            mInstance = new AntiIndulgenceAction();
        }
        return mInstance;
    }

    public void setUserData(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    public void setAge(int age) {
        this.mAge = age;
    }

    public void hasPayLimit(final Context context, Order order, Role role, final AntiIndulgenceListener listener) {
        Log.d("Project hasPayLimit");
        User user = new User();
        user.setUserId(mUserInfo.getUserId());
        user.setAge(mAge);
        user.setAccessToken(mUserInfo.getAccessToken());
        // The request carries the user id, token, stored age, order and role.
        HttpHelper.hasPayLimit(context, user, order, role, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                int statusCode = result.getStatusCode();
                if (statusCode == StatusCode.SUCCESS) {
                    int payLimitCode = result.getData().optInt("status");
                    // With status 2 the listener is never called, so the payment stops at the
                    // dialog. A non-success reply falls through to unlimited, so a failed request
                    // does not block paying.
                    if (payLimitCode == 2) {
                        String title = result.getData().optString("title");
                        String toast = result.getData().optString("toast");
                        showPayLimitDialog(context, title, toast);
                    } else {
                        listener.unlimited();
                    }
                } else {
                    listener.unlimited();
                }
            }
        });
    }

    private void showPayLimitDialog(Context context, String title, String tips) {
        final CommonDialog dialog = CommonDialog.getInstance(context);
        dialog.setTitle(title).setMessage(tips).setSingle(true).setPositive("关闭").setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {

            }
        }).show();
        // The statistics event is saved when the dialog is shown, whatever the user then taps.
        VelvonexStatisticsUtil.getInstance().saveEvent(context, "jhsdk_certification_pay_limit");
    }
}
