/*
 * Launch screen that shows an optional intro and then hands off to the app's real main activity.
 * It first goes fullscreen. Next it reads the main activity's class name from its own meta-data,
 * and then the splash mode from the application meta-data key JH_SPLASH_TYPE. The mode chooses
 * among no splash, a looping image animation built from assets under "splash", and one of three
 * raw video resources. Every path ends in onTimeout, which starts the main activity and finishes
 * this one.
 */
package com.velvonex.project.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity {

    /**
     * Fully qualified class name from the meta-data key "prj.chameleon.intent.main"; Class.forName
     * must be able to resolve it.
     */
    private String mMainActivity;
    private String[] mImages;
    /**
     * Position in mImages, advanced by getImageDrawableList as each file is opened.
     */
    private int mImageIndex = 0;

    /**
     * Holds either "NONE" or whatever string the meta-data yields; values that match no constant
     * fall through to playVideo, which skips straight to the main activity.
     */
    private String splashType = "NONE";

    private static final String WHITE_VIDEO = "WHITE_VIDEO";
    private static final String BLACK_VIDEO = "BLACK_VIDEO";
    private static final String CUSTOMIZE_VIDEO = "CUSTOMIZE_VIDEO";
    private static final String IMAGE = "IMAGE";

    // 实现真·沉浸式
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 当 target = 28 时，在 p 上隐藏状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edges cutout mode lets the window draw into the display cutout area, so the
            // fullscreen flags below cover the whole screen.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // hideVirtualButton ORs its flags into the current visibility, so the fullscreen flags set
        // just above are kept.
        hideVirtualButton();
        // A MAIN/LAUNCHER start that is not the task root means the app's task already holds other
        // activities; finishing here leaves that task as it was instead of starting the main
        // activity a second time.
        if (!isTaskRoot()) {
            final Intent mainIntent = getIntent();
            final String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        try {
            // Reads the meta-data of this activity's own manifest entry, not the application's.
            ActivityInfo activityInfo = getPackageManager()
                    .getActivityInfo(getComponentName(),
                            PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            if (activityInfo.metaData != null) {
                mMainActivity = activityInfo.metaData.getString("prj.chameleon.intent.main");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SplashScreenActivity Fail to get activity");
            e.printStackTrace();
        }

        // Without a main activity there is nowhere to hand off to, so startup stops with an
        // exception.
        if (mMainActivity == null) {
            throw new RuntimeException("Fail to get the main activity meta data");
        }

        splashType = getSplashType();

        // "NONE" is used when reading the meta-data failed, so the app goes directly to the main
        // activity.
        if (splashType.equals("NONE")) {
            onTimeout();
        } else if (splashType.equals(IMAGE)) {
            playImage();
        } else {
            playVideo();
        }
    }

    // 隐藏返回首页，返回，菜单等按钮
    private void hideVirtualButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // bottom navigator
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Returns the JH_SPLASH_TYPE meta-data as a string, or "NONE" if any exception occurs, such as
     * a null metaData bundle.
     */
    public String getSplashType() {
        String type = "NONE";

        try {

            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            // If the key is absent, get returns null and String.valueOf turns it into "null", not
            // "NONE"; playVideo then treats that as an unknown type.
            type = String.valueOf(appInfo.metaData.get("JH_SPLASH_TYPE"));
        } catch (Exception e) {
            // falls back to "NONE"
        }

        return type;
    }

    private void onTimeout() {
        Log.d("SplashActivity on timeout");
        startRealMainAndKillSelf();
        this.finish();
    }

    /**
     * If the class cannot be found, the error is only logged and no activity is started; onTimeout
     * still finishes this activity afterwards.
     */
    private void startRealMainAndKillSelf() {
        Intent intent = new Intent();
        try {
            intent.setClass(getApplicationContext(), Class.forName(mMainActivity));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            Log.e(e.toString());
        }
    }

    private void playImage() {
        try {
            // Lists the file names under the "splash" assets folder; on IOException mImages stays
            // null and the else branch below is taken.
            mImages = getAssets().list("splash");
        } catch (IOException e) {
            Log.e(e.toString());
        }

        if (mImages != null && mImages.length > 0) {
            Drawable[] imageDrawableList = getImageDrawableList();

            AnimationDrawable ad = new AnimationDrawable();
            // The animation loops and shows each image for 1500 ms.
            ad.setOneShot(false);
            // An asset that could not be opened or decoded has no frame.
            for (int i = 0; i < imageDrawableList.length; i++) {
                if (imageDrawableList[i] != null) {
                    ad.addFrame(imageDrawableList[i], 1500);
                }
            }

            // The view is attached only when at least one frame was decoded; otherwise the screen
            // keeps its current content until the handoff.
            if (ad.getNumberOfFrames() > 0) {
                ImageView imgView = new ImageView(this);
                setContentView(imgView);
                imgView.setImageDrawable(ad);
                imgView.getRootView().setBackgroundColor(getResources().getColor(android.R.color.white));
            }

            // The handoff is posted 1500 ms later, which is one frame's duration, so with three
            // images the main activity starts about when the second frame would appear.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            }, 1500);
        } else {
            // Even with no images the handoff is posted, with a 0 ms delay, rather than called
            // directly, so it runs after onCreate returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTimeout();
                }
            }, 0);
        }
    }

    /**
     * Decodes each asset into a Drawable in listing order; mImageIndex starts at 0, so on the
     * first call it moves in step with i. An asset that cannot be opened or decoded stays null.
     */
    private Drawable[] getImageDrawableList() {
        Drawable[] imageDrawableList = new Drawable[mImages.length];

        for (int i = 0; i < mImages.length; i++) {
            InputStream is = null;
            try {
                is = getAssets().open("splash/" + mImages[mImageIndex++]);
                imageDrawableList[i] = Drawable.createFromStream(is, null);
            } catch (IOException e) {
                imageDrawableList[i] = null;
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageDrawableList;
    }

    private void playVideo() {
        // A value of 0 marks the resource as not found, matching the check after the branch.
        int videoResId = 0;
        boolean isVideoBackgroundBlack = false;

        // CUSTOMIZE_VIDEO and WHITE_VIDEO keep the white background; only BLACK_VIDEO switches it
        // to black.
        if (splashType.equals(CUSTOMIZE_VIDEO)) {
            videoResId = ResourceUtils.getRawId(this, "velvonex_splash");
            isVideoBackgroundBlack = false;
        } else if (splashType.equals(BLACK_VIDEO)) {
            videoResId = ResourceUtils.getRawId(this, "velvonex_splash_black");
            isVideoBackgroundBlack = true;
        } else if (splashType.equals(WHITE_VIDEO)) {
            videoResId = ResourceUtils.getRawId(this, "velvonex_splash_white");
        } else {
            // Any other type, including "null" from a missing key, skips the video and goes
            // directly to the main activity.
            onTimeout();
            return;
        }

        // Android never assigns resource id 0, so 0 means the named raw resource is not packaged.
        if (videoResId == 0) {
            onTimeout();
            return;
        }

        // The constructor replaces this activity's content view at once; the video itself starts
        // only after the surface is created.
        SplashVideoManager splashVideoManager = new SplashVideoManager(SplashActivity.this, videoResId, isVideoBackgroundBlack);
        splashVideoManager.play(new SplashVideoManager.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Called both when the video finishes and when playback fails, so the app always
                // moves on to the main activity.
                onTimeout();
            }
        });
    }
}
