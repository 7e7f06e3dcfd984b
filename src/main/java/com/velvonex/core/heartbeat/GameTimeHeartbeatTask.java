/*
 * Sends periodic play-time heartbeats for one user on a background timer and reacts to the
 * server's reply with a notice or a forced-exit dialog. startGameTimeHeartBeat stores the context,
 * user and span and schedules the timer, and stopGameTimeHeartBeat cancels it and lets start run
 * again. The started flag is shared with the exit path, which shows its dialog only while the
 * heartbeat is running and then stops it.
 */
package com.velvonex.core.heartbeat;

import android.content.Context;
import android.os.Handler;

import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.base.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GameTimeHeartbeatTask {
    /**
     * Non-null only between a scheduled start and a stop.
     */
    private Timer mTimer;
    /**
     * Span given by the server; the timer period is five times this value in seconds.
     */
    private int mSpan;
    private String mUserId;
    /**
     * Context used for the dialogs shown from timer replies.
     */
    private Context mContext;
    private boolean isHeartbeatStarted = false;
    private static GameTimeHeartbeatTask mInstance;

    private GameTimeHeartbeatTask() {

    }

    public static GameTimeHeartbeatTask getInstance() {
        if (mInstance == null) {
            mInstance = new GameTimeHeartbeatTask();
        }
        return mInstance;
    }

    private void schedule(final Context context) {
        // The timer runs its thread as a daemon.
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first send happens at once, then every mSpan × 5 seconds: a span of 12 gives
                // a period of 60,000 ms.
                HttpHelper.sendHeartBeatInfo(context, mUserId, mSpan, new HttpCallBack<JSONObject>() {
                    @Override
                    public void onFinished(ResponseResult<JSONObject> result) {
                        int statusCode = result.getStatusCode();
                        if (statusCode == StatusCode.SUCCESS) {
                            int status = result.getData().optInt("status");
                            String toast = result.getData().optString("toast");
                            String title = result.getData().optString("title");
                            // Status 2 only informs the user, while status 3 shows the exit dialog
                            // after a 2600 ms delay. Other statuses and non-success replies are
                            // ignored.
                            if (status == 2) {
                                showTipsDialog(title, toast);
                            } else if (status == 3) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showExitDialog(title, toast);
                                    }
                                }, 2600);
                            }
                        }
                    }
                });
            }
        }, 0, mSpan * 5 * 1000L);

    }

    private void showTipsDialog(String title, String tips) {
        final CommonDialog dialog = CommonDialog.getInstance(mContext);
        dialog.setTitle(title).setMessage(tips).setSingle(true).setPositive("关闭").setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {

            }
        }).show();
    }

    private void showExitDialog(String title, String tips) {
        // The check drops exit dialogs that arrive after a stop, such as a delayed status-3 reply,
        // or a second one after the first exit dialog has already stopped the heartbeat.
        if (isHeartbeatStarted) {
            final CommonDialog dialog = CommonDialog.getInstance(mContext);
            dialog.setTitle(title).setMessage(tips).setSingle(true).setPositive("退出游戏").setOnClickListener(new CommonDialog.OnClickListener() {
                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                    // Ends the whole process.
                    System.exit(0);
                }

                @Override
                public void onNegativeClick() {

                }
            }).show();
            VelvonexStatisticsUtil.getInstance().saveEvent(mContext, "jhsdk_certification_time_limit");
            // Stopping right after the dialog is shown prevents further heartbeats.
            stopGameTimeHeartBeat();
        }
    }

    public void startGameTimeHeartBeat(Context context, String userId, int span) {
        Log.d("GameTimeHeartbeatTask startGameTimeHeartBeat");
        // Later calls keep the first context, user and span until stopGameTimeHeartBeat is called.
        // A span of 0 or less gives the timer no interval, so no heartbeat is started.
        if (!isHeartbeatStarted && span > 0) {
            isHeartbeatStarted = true;
            this.mContext = context;
            this.mUserId = userId;
            this.mSpan = span;
            schedule(context);
        }
    }

    public void stopGameTimeHeartBeat() {
        if (mTimer != null) {
            Log.d("GameTimeHeartbeatTask stopHeartBeat");
            mTimer.cancel();
            mTimer = null;
            // Clearing the flag lets a later start schedule again with new values.
            isHeartbeatStarted = false;
        }
    }
}
