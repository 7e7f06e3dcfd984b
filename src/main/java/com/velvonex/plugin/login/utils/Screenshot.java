/*
 * Draws two lines, account and password, in black on a 600 by 220 white bitmap and inserts it into
 * the media store, logging the returned URI.
 */
package com.velvonex.plugin.login.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.Log;

/**
 * Saves an image of a new account and its password to the gallery.
 */
public class Screenshot {

    public static void save(Activity activity, User user) {
        Bitmap bitmap = Bitmap.createBitmap(600, 220, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        // Baselines at y 90 and 160 leave 70 px for 40 px text; text past x 600 is clipped.
        canvas.drawText("账号：" + user.getAccount(), 40, 90, paint);
        canvas.drawText("密码：" + user.getPassword(), 40, 160, paint);
        // insertImage returns null when storing fails, and that null is logged as is.
        String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                "account_" + user.getAccount(), "账号密码");
        Log.d("Screenshot saved: " + uri);
    }
}
