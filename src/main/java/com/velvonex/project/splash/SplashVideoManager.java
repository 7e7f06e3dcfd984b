/*
 * Plays one raw video resource as a splash screen on an Activity. The constructor replaces the
 * activity's content with a RelativeLayout holding a full-size black or white background and a
 * SurfaceView on top of it. play registers a surface callback. When the surface exists, the
 * callback loads the video, prepares it asynchronously and starts it. On every surface change, the
 * surface is resized to a centred 16:9 or 9:16 box. When playback finishes or fails, the caller is
 * notified through OnCompletionListener. The context must be an Activity. Each created surface gets
 * a new MediaPlayer, released when the video completes or the surface is destroyed, so a player
 * that leaves and comes back sees the video again from the start.
 */
package com.velvonex.project.splash;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvonex.base.utils.Log;

import java.io.IOException;

public class SplashVideoManager {

    /**
     * Must be an Activity, since the constructor casts it to call setContentView.
     */
    private Context mContext;
    private SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer;
    /**
     * Raw resource id, which must be non-zero; it is opened each time the surface is created.
     */
    private int mVideoResId;

    public SplashVideoManager(Context context, int videoResId, boolean isVideoBackgroundBlack) {
        mContext = context;
        mVideoResId = videoResId;
        mSurfaceView = new SurfaceView(mContext);
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // 设置背景颜色
        View backgroundView = new View(context);
        backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        if (isVideoBackgroundBlack) {
            backgroundView.setBackgroundColor(context.getResources().getColor(android.R.color.black));
        } else {
            backgroundView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }

        // Places the surface above the window, and the transparent pixel format lets the
        // background view show where no video is drawn.
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // The background is added first so it sits beneath the surface in the RelativeLayout's
        // drawing order.
        relativeLayout.addView(backgroundView);
        relativeLayout.addView(mSurfaceView);

        ((Activity)mContext).setContentView(relativeLayout);
    }

    private boolean isScreenOrientationLandscape() {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Fits a fixed aspect ratio inside the screen and leaves bars on the other axis. Example in
     * portrait at 1080x2340: 0.4615 < 0.5625, so the box is 1080 wide and 1080/0.5625 = 1920 high.
     * Example in landscape at 2340x1080: 2.1667 > 1.7778, so the box is 1080 high and 1920 wide.
     */
    private void changeVideoSize() {
        float devicePercent, videoPercent;
        int videoWidth, videoHeight;
        int deviceWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int deviceHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        if (isScreenOrientationLandscape()) {
            devicePercent = (float)deviceWidth / deviceHeight;
            // The video ratio is assumed from the orientation, not read from the video file.
            videoPercent = 16f / 9f;
        } else {
            devicePercent = (float)deviceWidth / deviceHeight;
            videoPercent = 9f / 16f;
        }

        if (devicePercent < videoPercent) {
            videoWidth = deviceWidth;
            videoHeight = (int)(videoWidth / videoPercent);
        } else {
            videoHeight = deviceHeight;
            videoWidth = (int)(videoHeight * videoPercent);
        }

        Log.d("deviceWidth is " + deviceWidth);
        Log.d("deviceHeight is " + deviceHeight);
        Log.d("devicePercent is " + devicePercent);

        Log.d("videoWidth is " + videoWidth);
        Log.d("videoHeight is " + videoHeight);
        Log.d("videoPercent is " + videoPercent);

        RelativeLayout.LayoutParams surfaceViewLayoutParams =
                (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        surfaceViewLayoutParams.width = videoWidth;
        surfaceViewLayoutParams.height = videoHeight;
        // Centring the box lets the background colour fill the margins on both sides.
        surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mSurfaceView.setLayoutParams(surfaceViewLayoutParams);
    }

    public void play(final OnCompletionListener onCompletionListener) {
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                AssetFileDescriptor fd = null;
                mMediaPlayer = new MediaPlayer();
                try {
                    // The descriptor gives the offset and length of the raw resource inside the
                    // package file, and it is closed in the finally block below.
                    fd = mContext.getResources().openRawResourceFd(mVideoResId);
                    mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    mMediaPlayer.setDisplay(holder);
                    // prepareAsync returns at once; playback begins only in the onPrepared
                    // listener registered below.
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The player is released before the caller is notified.
                            mMediaPlayer.release();
                            onCompletionListener.onCompletion();
                        }
                    });

                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mMediaPlayer.start();
                        }
                    });

                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // An error is reported as completion, so the splash moves on instead
                            // of waiting on a broken video.
                            onCompletionListener.onCompletion();
                            return true;
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fd != null) {
                        try {
                            fd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Runs on every surface change, such as after a rotation, and recomputes the box
                // from the current screen size.
                changeVideoSize();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mMediaPlayer.release();
            }
        });
    }

    /**
     * Implemented by the caller and invoked once playback ends or fails.
     */
    interface OnCompletionListener {
        void onCompletion();
    }
}
