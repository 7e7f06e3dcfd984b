/*
 * Reads and writes strings in one private preferences file used by every caller of this helper.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private static final String FILE_NAME = "velvonex_sdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when nothing is saved under the key.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void save(Context context, String key, String value) {
        // apply() writes to disk in the background, but the new value can be read back at once
        // through getString.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
