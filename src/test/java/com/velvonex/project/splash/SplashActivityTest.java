/*
 * Checks how SplashActivity behaves for each JH_SPLASH_TYPE in the application meta-data. NONE
 * starts the main activity at once, the manifest's image type plays its frames first, and the
 * video types show a coloured screen until the video ends or fails. launch() writes the main
 * activity name and the type into Robolectric's package info before building, and the tests
 * advance the main looper's clock to see when main starts.
 */
package com.velvonex.project.splash;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String MAIN = Game.class.getName();

    /** Stands for the game's main activity, which the splash loads by name. */
    public static class Game extends Activity {
    }

    /** The splash of a game without splash images. */
    public static class NoImages extends SplashActivity {
        @Override
        public AssetManager getAssets() {
            // Returns the framework's asset manager instead of the app's, so none of the app's
            // splash images are found.
            return Resources.getSystem().getAssets();
        }
    }

    private static PackageInfo info() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's live package info, so edits made here are visible to activities built
        // afterwards.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /** Started by the launcher intent, JH_SPLASH_TYPE set to type (null: the manifest's IMAGE). */
    private static <T extends SplashActivity> ActivityController<T> launch(Class<T> cls, String type) {
        // Only builds the controller. Callers choose which lifecycle steps run and may change the
        // activity or its meta-data first. The intent names SplashActivity for every cls.
        info().activities[0].metaData.putString("prj.chameleon.intent.main", MAIN);
        if (type != null) {
            info().applicationInfo.metaData.putString("JH_SPLASH_TYPE", type);
        }
        return Robolectric.buildActivity(cls, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock ahead, running each message that falls due in that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Plays media once the video screen's surface is up again after it went; returns the screen's background colour. */
    private static int play(Activity splash, MediaInfo media) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
        ViewGroup screen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 of the video screen is its SurfaceView; child 0 provides the background colour.
        // Each callback sees the surface created, destroyed and created again, so playback must
        // survive losing its surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.getChildAt(1)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        return ((ColorDrawable) screen.getChildAt(0).getBackground()).getColor();
    }

    @Test
    public void noneStartsMainAtOnce() {
        SplashActivity splash = launch(SplashActivity.class, "NONE").setup().get();
        assertEquals(MAIN, started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void imageShowsTheSplashImagesThenMain() {
        SplashActivity splash = launch(SplashActivity.class, null).setup().get();
        ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, ((AnimationDrawable) image.getDrawable()).getNumberOfFrames());
        // Main starts after 1400 ms and by 1500 ms of looper time.
        idle(1400);
        assertNull(started(splash));
        idle(100);
        assertEquals(MAIN, started(splash));

        SplashActivity bare = launch(NoImages.class, null).create().get();
        assertNull(started(bare));
        // Without images, main is not started inside create, only once the posted work runs.
        idle(0);
        assertEquals(MAIN, started(bare));
    }

    @Test
    public void videoPlaysUntilItEndsOrFails() {
        // ASSERT makes any MediaPlayer call made in a wrong state fail the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // WHITE_VIDEO is expected to start main during setup, with no media offered.
        assertEquals(MAIN, started(launch(SplashActivity.class, "WHITE_VIDEO").setup().get()));

        SplashActivity black = launch(SplashActivity.class, "BLACK_VIDEO").setup().get();
        // For a 1000 ms video, main has not started at 500 ms and has started by 1100 ms.
        assertEquals(Color.BLACK, play(black, new MediaInfo(1000, 0)));
        idle(500);
        assertNull(started(black));
        idle(600);
        assertEquals(MAIN, started(black));

        MediaInfo broken = new MediaInfo(1000, 0);
        // The error at 100 ms ends the splash early, and the last check shows that main is started
        // only once.
        broken.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        SplashActivity custom = launch(SplashActivity.class, "CUSTOMIZE_VIDEO").setup().get();
        assertEquals(Color.WHITE, play(custom, broken));
        idle(200);
        assertEquals(MAIN, started(custom));
        assertNull(started(custom));
    }

    @Test
    public void launcherNeedsMainAndLeavesARunningGameAlone() {
        ActivityController<SplashActivity> again = launch(SplashActivity.class, "NONE");
        // A splash that is not its task's root finishes without starting main.
        shadowOf(again.get()).setIsTaskRoot(false);
        SplashActivity splash = again.setup().get();
        assertTrue(splash.isFinishing());
        assertNull(started(splash));

        ActivityController<SplashActivity> lost = launch(SplashActivity.class, "NONE");
        // Removed after launch wrote it, so create must throw.
        info().activities[0].metaData.remove("prj.chameleon.intent.main");
        assertEquals("Fail to get the main activity meta data", assertThrows(RuntimeException.class, lost::create).getMessage());
    }
}
