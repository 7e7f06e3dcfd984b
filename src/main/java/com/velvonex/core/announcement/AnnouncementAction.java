/*
 * Asks the server through HttpHelper.isShowNotice, then either calls the listener at once or shows
 * a CommonDialog with the returned title and content. In the second case the listener is called
 * when its button is pressed.
 */
package com.velvonex.core.announcement;

import android.content.Context;

import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.CommonDialog;

import org.json.JSONObject;

/**
 * Shows the server's notice, if it has one, before going on.
 */
public class AnnouncementAction {

    public static void getAnnouncement(final Context context, final AnnouncementListener announcementListener) {
        HttpHelper.isShowNotice(context, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                JSONObject data = result.getData();
                // A failed request, a missing body, or is_show false or absent all count as no
                // notice, so the caller is never held up by the server.
                if (result.getStatusCode() != StatusCode.SUCCESS || data == null || !data.optBoolean("is_show")) {
                    announcementListener.announcementFinish();
                    return;
                }
                final CommonDialog dialog = CommonDialog.getInstance(context);
                dialog.setTitle(data.optString("title")).setMessage(data.optString("content")).setSingle(true)
                        .setPositive("我知道了").setOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        announcementListener.announcementFinish();
                    }

                    // With setSingle(true) and no negative text set, finishing is reported from
                    // onPositiveClick alone.
                    @Override
                    public void onNegativeClick() {

                    }
                }).show();
            }
        });
    }
}
