/*
 * Asks the server whether play-time heartbeats are needed for a user. When the reply has status 1,
 * it starts the shared heartbeat task with the returned span, and stopping is delegated to the
 * same task.
 */
package com.velvonex.core.heartbeat;

import android.app.Activity;

import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;

import org.json.JSONObject;

/**
 * 游戏实时心跳
 */

public class GameTimeHeartBeatAction {
    private static GameTimeHeartBeatAction mInstance;

    private GameTimeHeartBeatAction() {

    }

    public static GameTimeHeartBeatAction getInstance() {
        if (mInstance == null) {
            mInstance = new GameTimeHeartBeatAction();
        }
        return mInstance;
    }

    public void requestGameTimeHeartbeatRate(final Activity activity, final String userId, int age) {
        // The age is sent with the request. A non-success reply, or any status other than 1,
        // leaves the heartbeat off.
        HttpHelper.getGameTimeHeartbeatRate(activity, userId, age, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                int statusCode = result.getStatusCode();
                if (statusCode == StatusCode.SUCCESS) {
                    int status = result.getData().optInt("status");
                    // If "span" is missing, optInt returns 0. The task then starts no heartbeat.
                    int span = result.getData().optInt("span");
                    if (status == 1) {
                        // Repeated starts are ignored while a heartbeat runs, so calling this
                        // again does not change the span.
                        GameTimeHeartbeatTask.getInstance().startGameTimeHeartBeat(activity, userId, span);
                    }
                }
            }
        });
    }

    public void stopGameHeartBeatTask() {
        GameTimeHeartbeatTask.getInstance().stopGameTimeHeartBeat();
    }
}
