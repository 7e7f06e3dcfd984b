/*
 * A lazily made singleton asks the server through getUserInfo whether a user is certified. If not,
 * it schedules a blocking dialog on the main thread after trial_time seconds. The dialog's submit
 * button posts the name and ID number to HttpHelper.certification, and both success and the logout
 * button are fanned out to every registered CertificationListener. startToCalculateGameTime must
 * come before any dialog, and stopToCalculateGameTime cancels a dialog that is still only
 * scheduled.
 */
package com.velvonex.core.certification;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.ToastUtil;

import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lets an uncertified user play for the trial time the server gives, then asks for his real name
 * and ID number until the server accepts them or he logs out.
 */
public class CertificationAction {
    private static CertificationAction mInstance;
    /**
     * LinkedHashSet keeps listeners in the order they were added and ignores a listener added
     * twice; nothing here removes one.
     */
    private final Set<CertificationListener> mListeners = new LinkedHashSet<>();
    /**
     * Bound to the main looper so the dialog is built on the UI thread, whatever thread the HTTP
     * callback runs on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // The user being counted; null once stopped, so an answer that comes after a stop is dropped.
    private UserInfo mUserInfo;

    private CertificationAction() {

    }

    public static CertificationAction getInstance() {
        if (mInstance == null) {
            mInstance = new CertificationAction();
        }
        return mInstance;
    }

    public void addCertificationListener(CertificationListener listener) {
        mListeners.add(listener);
    }

    public void startToCalculateGameTime(final Context context, final UserInfo userInfo) {
        // Set before the request, so a newer start, or a stop, in the meantime makes this answer's
        // identity check fail.
        mUserInfo = userInfo;
        HttpHelper.getUserInfo(context, userInfo.getUserId(), userInfo.getAccessToken(), new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                JSONObject data = result.getData();
                // Compares references, so only the UserInfo object from the latest start is
                // counted. A certified user, a failed request or a missing body schedules nothing.
                if (userInfo != mUserInfo || result.getStatusCode() != StatusCode.SUCCESS || data == null || data.optBoolean("is_certified")) {
                    Log.d("startToCalculateGameTime: no count, " + result.getMessage());
                    return;
                }
                // trial_time is in seconds and read with optInt, so a missing value is 0 and the
                // dialog comes at once; a value of 300 gives 300 * 1000 = 300000 ms.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCertificationDialog(context, userInfo);
                    }
                }, data.optInt("trial_time") * 1000L);
            }
        });
    }

    public void stopToCalculateGameTime() {
        mUserInfo = null;
        // Passing null drops every pending callback and message on this handler, and this class
        // posts only the scheduled dialog to it.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showCertificationDialog(final Context context, final UserInfo userInfo) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameText = new EditText(context);
        nameText.setHint("真实姓名");
        final EditText idText = new EditText(context);
        idText.setHint("身份证号");
        layout.addView(nameText);
        layout.addView(idText);
        // Buttons get null listeners here and real ones after show(), because getButton returns
        // them only once the dialog is shown. A listener set this way also keeps a click from
        // closing the dialog by itself, and setCancelable(false) stops the back key from closing
        // it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("实名认证")
                .setMessage("根据国家防沉迷规定，请完成实名认证后继续游戏").setView(layout).setCancelable(false)
                .setPositiveButton("提交", null).setNegativeButton("退出登录", null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> HttpHelper.certification(context,
                userInfo.getUserId(), userInfo.getAccessToken(), nameText.getText().toString().trim(),
                idText.getText().toString().trim(), new HttpCallBack<JSONObject>() {
                    @Override
                    public void onFinished(ResponseResult<JSONObject> result) {
                        // On failure the server's message is toasted and the dialog stays open, so
                        // the user can fix the fields and submit again.
                        if (result.getStatusCode() != StatusCode.SUCCESS) {
                            ToastUtil.getInstance(context).showShortToast(result.getMessage());
                            return;
                        }
                        dialog.dismiss();
                        for (CertificationListener listener : mListeners) {
                            listener.onCertified();
                        }
                    }
                }));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
            dialog.dismiss();
            for (CertificationListener listener : mListeners) {
                listener.onLogout();
            }
        });
    }
}
