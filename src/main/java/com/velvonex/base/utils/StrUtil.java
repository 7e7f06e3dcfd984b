/*
 * Copies plain text to the system clipboard under the label "text", replacing whatever was there.
 */
package com.velvonex.base.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class StrUtil {

    /**
     * Puts the text on the clipboard.
     */
    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
