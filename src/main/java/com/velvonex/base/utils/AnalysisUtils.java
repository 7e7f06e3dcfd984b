package com.velvonex.base.utils;

import android.content.Context;

import com.velvonex.base.statistics.VelvonexStatisticsUtil;

/**
 * Analysis events of the screens; they share the statistics store.
 */
public class AnalysisUtils {
    private static final AnalysisUtils sInstance = new AnalysisUtils();

    public static AnalysisUtils getInstance() {
        return sInstance;
    }

    public void saveAnalysisEvent(Context context, String eventName) {
        VelvonexStatisticsUtil.getInstance().saveEvent(context, eventName);
    }
}
