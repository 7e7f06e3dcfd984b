/*
 * A lazily made singleton sends the app's versionCode to HttpHelper.isForceUpdate. With no update,
 * or on any failure, it reports finished at once. Otherwise it shows a CommonDialog whose update
 * button opens the server's url and whose cancel button reports finished.
 */
package com.velvonex.core.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.base.utils.Log;

import org.json.JSONObject;

/**
 * Asks the server whether this app version must or may be updated. A forced update never reports
 * finished, so init waits for the new version.
 */
public class UpdateAction {
    private static UpdateAction mInstance;

    private UpdateAction() {

    }

    public static UpdateAction getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateAction();
        }
        return mInstance;
    }

    public void checkUpdate(final Context context, final UpdateListener updateListener) {
        // Stays 0 if the package lookup fails, and 0 is then sent to the server.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("checkUpdate " + e);
        }
        HttpHelper.isForceUpdate(context, versionCode, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                JSONObject data = result.getData();
                // A failed request, no body, or is_update false or absent all go on without a
                // dialog, so a network error never holds init.
                if (result.getStatusCode() != StatusCode.SUCCESS || data == null || !data.optBoolean("is_update")) {
                    updateListener.updateFinish();
                    return;
                }
                showUpdateDialog(context, data, updateListener);
            }
        });
    }

    private void showUpdateDialog(final Context context, final JSONObject data, final UpdateListener updateListener) {
        final CommonDialog dialog = CommonDialog.getInstance(context);
        // is_force is passed to setSingle, the same single mode the announcement uses for its
        // one-button dialog.
        dialog.setTitle("版本更新").setMessage(data.optString("content")).setSingle(data.optBoolean("is_force"))
                .setPositive("立即更新").setNegative("取消").setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                // The dialog stays open: a forced update never goes on, an optional one on cancel.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url"))));
            }

            @Override
            public void onNegativeClick() {
                // Once the dialog is shown, this is the only place updateFinish is called.
                dialog.dismiss();
                updateListener.updateFinish();
            }
        }).show();
    }
}
