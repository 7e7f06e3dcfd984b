package com.velvonex.base.utils;

import android.os.SystemClock;

public class LimitFastCallUtil {
    private static final long MIN_INTERVAL = 1000;
    private static long sLastCallTime = -1;

    /**
     * True when the previous call was less than a second ago.
     */
    public static synchronized boolean isFastCall() {
        long now = SystemClock.elapsedRealtime();
        boolean fastCall = sLastCallTime >= 0 && now - sLastCallTime < MIN_INTERVAL;
        sLastCallTime = now;
        return fastCall;
    }
}
