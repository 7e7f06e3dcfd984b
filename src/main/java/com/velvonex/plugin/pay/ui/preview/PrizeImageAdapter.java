/*
 * Starts one thread per URL at construction. Each thread decodes its response and posts the Bitmap
 * to the main thread, which stores it by URL and redraws the grid. getView looks a cell's picture
 * up by its URL, so a cell stays empty until its picture lands.
 */
package com.velvonex.plugin.pay.ui.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvonex.base.utils.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows each image URL of a preview in a square ImageView. Each URL is downloaded once, on a
 * background thread, and the grid is redrawn when its picture has come.
 */
public class PrizeImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mImages;
    /**
     * Only the main thread reads or writes this map, through main.post and getView, so it needs no
     * lock.
     */
    private final Map<String, Bitmap> mBitmaps = new HashMap<>();

    public PrizeImageAdapter(Context context, List<String> images) {
        mContext = context;
        mImages = images;
        // A URL listed twice is fetched twice, and both results land under one key.
        for (String url : images) {
            load(url);
        }
    }

    private void load(final String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        // The network read runs off the main thread, where Android forbids it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream gives null for data it cannot decode; that null is stored and
                    // the cell stays blank.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            mBitmaps.put(url, bitmap);
                            notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // Nothing is stored on failure, so that cell stays blank for good.
                    Log.e("load image " + url + " failed: " + e);
                }
            }
        }).start();
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // Square cells, the picture fitted inside: every row of the grid is one height.
            imageView = new ImageView(mContext) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
        }
        // Set on every bind, so a recycled cell drops its previous picture; a missing entry yields
        // null and an empty cell.
        imageView.setImageBitmap(mBitmaps.get(mImages.get(position)));
        return imageView;
    }
}
