/*
 * Shows short or long toasts. Each getInstance call builds a new wrapper around the given context,
 * so no state is kept between calls.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private final Context mContext;

    private ToastUtil(Context context) {
        mContext = context;
    }

    public static ToastUtil getInstance(Context context) {
        return new ToastUtil(context);
    }

    public void showShortToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
