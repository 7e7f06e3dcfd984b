/*
 * Launches the example app as the launcher would and follows it from the splash screen into the
 * game activity, through the privacy dialog and phone-state permission to SDK init. It then taps
 * the login button and waits for AccountLoginActivity. A server named by the
 * HttpHelper.SERVER_PROPERTY system property is used when set; otherwise one is started in
 * process.
 */
package com.velvonex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.velvonex.TestSupport;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.plugin.login.ui.AccountLoginActivity;
import com.velvonex.project.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the example as Android starts a launcher. The README's start command runs this test
 * against a stand-in started on the command line (velvonex.server set there).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleAppTest {

    @Test
    public void launcherHandsOffToTheExampleWhichInitsTheSdkAndLogsIn() throws Exception {
        // The property names a server started from the command line; without it the test starts
        // its own stub.
        if (System.getProperty(HttpHelper.SERVER_PROPERTY) == null) {
            TestSupport.startServer();
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.velvonex.sdk.mkt", SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Idles 1.5 s of looper time so the splash screen's delayed hand-off runs and queues the
        // start of MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity game = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Creating the game activity shows the privacy dialog at once; agreeing leads to the
        // READ_PHONE_STATE request.
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Granting the permission lets init finish, which the example logs as init success under
        // the ExampleGame tag.
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.await(() -> ShadowLog.getLogsForTag("ExampleGame").stream()
                .anyMatch(log -> log.msg.equals("init success")));

        ViewGroup content = game.findViewById(android.R.id.content);
        // The login button is the first child of the first view in the content frame.
        Button login = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("登录", login.getText().toString());
        login.performClick();
        // Each poll dequeues one started intent, so other screens started first are skipped until
        // AccountLoginActivity appears.
        TestSupport.await(() -> {
            Intent next = shadowOf(game).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && AccountLoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
