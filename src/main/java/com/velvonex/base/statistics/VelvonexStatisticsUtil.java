/*
 * Queues named, timestamped events as a JSON array string in shared preferences and sends them in
 * batches. saveEvent appends to the stored array, reportData sends a snapshot of it, and
 * onReported trims the sent prefix when the reply arrives on the main thread. All three
 * synchronize on the single instance, so appends and trims never interleave.
 */
package com.velvonex.base.statistics;

import android.app.Activity;
import android.content.Context;

import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.utils.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps events on the device until reportData has handed them to the analytics server.
 */
public class VelvonexStatisticsUtil {
    private static final String EVENTS_KEY = "VELVONEX_EVENTS";
    private static final VelvonexStatisticsUtil sInstance = new VelvonexStatisticsUtil();
    /**
     * True while a report is in flight; it makes a second reportData return early, so the same
     * events are not sent twice.
     */
    private boolean mReporting;

    public static VelvonexStatisticsUtil getInstance() {
        return sInstance;
    }

    public synchronized void saveEvent(Context context, String eventName) {
        JSONArray events = loadEvents(context);
        try {
            // New events always go at the end, which onReported relies on when it drops a prefix.
            events.put(new JSONObject().put("name", eventName).put("time", System.currentTimeMillis()));
        } catch (JSONException e) {
            return;
        }
        SharedPreferencesHelper.save(context, EVENTS_KEY, events.toString());
    }

    /**
     * Posts the kept events; the ones sent are dropped only once the server took them, so events
     * saved meanwhile stay for the next report.
     */
    public synchronized void reportData(final Activity activity) {
        JSONArray events = loadEvents(activity);
        final int sent = events.length();
        if (sent == 0 || mReporting) {
            return;
        }
        mReporting = true;
        HttpHelper.reportEvents(activity, events,
                result -> onReported(activity, result.getStatusCode() == StatusCode.SUCCESS ? sent : 0));
    }

    private synchronized void onReported(Context context, int count) {
        mReporting = false;
        JSONArray events = loadEvents(context);
        JSONArray left = new JSONArray();
        // Drops the first count entries: with 3 sent and 2 saved meanwhile, the 5 stored events
        // shrink to the last 2.
        for (int i = count; i < events.length(); i++) {
            left.put(events.opt(i));
        }
        SharedPreferencesHelper.save(context, EVENTS_KEY, left.toString());
    }

    private JSONArray loadEvents(Context context) {
        try {
            // Stored text that does not parse as a JSON array yields an empty array, so saving
            // starts over instead of failing.
            return new JSONArray(SharedPreferencesHelper.getString(context, EVENTS_KEY));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
