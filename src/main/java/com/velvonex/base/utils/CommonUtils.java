/*
 * Checks whether one fixed app package is installed, by asking the package manager for its info
 * and treating a not-found error as absent.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * True when the QQ client is installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
