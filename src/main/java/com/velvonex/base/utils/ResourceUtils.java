package com.velvonex.base.utils;

import android.content.Context;

public class ResourceUtils {

    /**
     * The id of the raw resource of that name in the app, or 0 when it has none.
     */
    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
