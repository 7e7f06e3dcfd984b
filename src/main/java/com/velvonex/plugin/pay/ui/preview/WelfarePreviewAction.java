/*
 * Fetches a welfare preview from the server and, unless the user has already closed that same
 * preview, opens WelfarePreviewActivity to show it. The request is not sent at once: a Timer
 * thread sends it five seconds after getWelfarePreviewInfo is called. The singleton keeps the last
 * context and the unique_id of the last parsed preview. closePopWindow later writes that id into
 * shared preferences, which blocks the same preview from showing again. closePopWindow therefore
 * depends on getWelfarePreviewInfo having run and a response having been parsed first; before
 * that, both fields are null.
 */
package com.velvonex.plugin.pay.ui.preview;

import android.content.Context;
import android.content.Intent;

import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfarePreviewAction {

    /**
     * Created lazily on first getInstance call; WelfarePreviewActivity reaches this same instance
     * to record that a preview was closed.
     */
    private static WelfarePreviewAction mInstance;
    private Context mContext;
    /**
     * Set from each parsed response and read by closePopWindow, so it always refers to the most
     * recently received preview.
     */
    private String mUniqueId;


    private WelfarePreviewAction(){}
    public static WelfarePreviewAction getInstance() {
        if (mInstance == null) {
            mInstance = new WelfarePreviewAction();
        }
        return mInstance;
    }

    public void getWelfarePreviewInfo(final Context context, final String userId,
                                      final String velvonexToken) {
        mContext = context;

        final Timer timer = new Timer();
        // The task runs on the Timer's own background thread, so the HTTP call and its callback
        // start from there, not from the main thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs once, so its timer thread ends after it.
                timer.cancel();
                HttpHelper.getWelfarePreview(context, userId, velvonexToken, new HttpCallBack<JSONObject>() {
                    @Override
                    public void onFinished(ResponseResult<JSONObject> responseResult) {
                        // Parsing runs for any status code but FAIL; a FAIL is ignored and
                        // nothing is shown.
                        if (responseResult.getStatusCode() != StatusCode.FAIL) {
                            try {
                                // A missing "data", "unique_id", "title", "description" or
                                // "images" field, or one of the wrong type, throws JSONException;
                                // the catch below handles it and nothing is shown.
                                JSONObject jsonObject = responseResult.getData().getJSONObject("data");
                                if (jsonObject != null) {
                                    // Stored before the display check so that a later
                                    // closePopWindow records this exact id.
                                    mUniqueId = jsonObject.getString("unique_id");
                                    String title = jsonObject.getString("title");
                                    String description = jsonObject.getString("description");
                                    JSONArray imagesArray = jsonObject.getJSONArray("images");
                                    ArrayList<String> images = new ArrayList<String>();
                                    for (int i = 0; i < imagesArray.length(); i++) {
                                        images.add(imagesArray.getString(i));
                                    }

                                    // 获取本地保存的 uniqueId 是否与服务器返回的相同，不相同的话才会显示
                                    String popWindowId = SharedPreferencesHelper.getString(mContext, mUniqueId);
                                    // The id is saved as both key and value, so a match means
                                    // closePopWindow already ran for it; for example, id "a1"
                                    // saved as "a1"→"a1" suppresses the preview.
                                    if (!mUniqueId.equals(popWindowId)) {
                                        showActivityPreview(context, title, description, images);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        };

        // A new Timer is created on every call, and each one runs its task once, after 5000 ms.
        timer.schedule(timerTask, 5000);
    }

    /**
     * The extra keys "title", "description" and "imageList" must match the keys that
     * WelfarePreviewActivity.getData reads.
     */
    public void showActivityPreview(
            Context context, String title, String description, ArrayList<String> images) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("imageList", images);
        intent.setClass(context, WelfarePreviewActivity.class);
        context.startActivity(intent);
    }

    /**
     * Marks the current preview as seen by saving its id under itself, which makes the check in
     * the response handler skip it next time.
     */
    public void closePopWindow() {
        SharedPreferencesHelper.save(mContext, mUniqueId, mUniqueId);
    }
}
