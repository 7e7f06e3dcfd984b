package com.velvonex.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application meta-data that the game puts in its manifest. Numeric values arrive as
 * Integer, so every value is read through String.valueOf; a missing one is "".
 */
public class MetaInfo {

    public static String getGameId(Context context) {
        return getMetaData(context, "JH_GAME_ID");
    }

    public static String getChannelId(Context context) {
        return getMetaData(context, "JH_CHANNEL_ID");
    }

    public static String getPackageId(Context context) {
        return getMetaData(context, "JH_PACKAGE_ID");
    }

    public static boolean hasShowLogo(Context context) {
        return Boolean.parseBoolean(getMetaData(context, "JH_SHOW_LOGO"));
    }

    /**
     * Class names of the marketing plugins, separated by commas.
     */
    public static String getPlugins(Context context) {
        return getMetaData(context, "JH_PLUGINS");
    }

    private static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MetaInfo " + key + ": " + e);
            return "";
        }
    }
}
