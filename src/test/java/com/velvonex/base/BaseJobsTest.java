/*
 * Runs three Robolectric tests against the shared stub server. They cover the device-activation
 * post and its field names, event reports that are kept until a send succeeds, and PluginManager
 * passing each lifecycle call in order to a plugin that logs under LogPlugin.
 */
package com.velvonex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.velvonex.TestSupport;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.stubs.VelvonexServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BaseJobsTest {
    private VelvonexServerStub mServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Called again only to reset the server property, which a test may leave pointing
        // elsewhere if it fails midway.
        TestSupport.startServer();
    }

    @Test
    public void deviceActivePostsTheDeviceUnderItsWireNames() {
        // The stub is shared across tests, so the count before this call tells the new post apart
        // from earlier ones.
        int before = mServer.deviceActive.size();
        HttpHelper.deviceActive(mActivity);
        TestSupport.await(() -> mServer.deviceActive.size() > before);
        Map<String, Object> device = mServer.deviceActive.get(mServer.deviceActive.size() - 1);
        assertEquals("android", device.get("os_type"));
        assertEquals(HttpHelper.SDK_VERSION, device.get("velvonex_sdk_version"));
        assertTrue(device.containsKey("is_simulator") && device.containsKey("screen_width"));
        assertTrue(device.get("android") instanceof Map);
        assertEquals("1001", device.get("game_id"));
    }

    @Test
    public void reportedEventsAreClearedOnlyOnceTheServerTookThem() {
        VelvonexStatisticsUtil.getInstance().saveEvent(mActivity, "jhsdk_a");
        // Both utilities are expected to store into the same VELVONEX_EVENTS entry, read below.
        AnalysisUtils.getInstance().saveAnalysisEvent(mActivity, "jhsdk_b");

        // The stub does not listen on port 1, so this report is expected to fail and leave both
        // events stored.
        System.setProperty(HttpHelper.SERVER_PROPERTY, "http://127.0.0.1:1");
        VelvonexStatisticsUtil.getInstance().reportData(mActivity);
        // A failed send leaves no change to wait for, so a fixed pause takes the place of await.
        sleepAndIdle();
        String kept = SharedPreferencesHelper.getString(mActivity, "VELVONEX_EVENTS");
        assertTrue(kept.contains("jhsdk_a") && kept.contains("jhsdk_b"));

        System.setProperty(HttpHelper.SERVER_PROPERTY, "http://127.0.0.1:" + mServer.port());
        int before = mServer.analytics.size();
        VelvonexStatisticsUtil.getInstance().reportData(mActivity);
        // An empty JSON array marks the events as cleared, which should happen only after the
        // server accepted them.
        TestSupport.await(() -> "[]".equals(SharedPreferencesHelper.getString(mActivity, "VELVONEX_EVENTS")));
        // Index before is the first analytics post after the restore, the one carrying both
        // events.
        String sent = String.valueOf(mServer.analytics.get(before).get("events"));
        assertTrue(sent.contains("jhsdk_a") && sent.contains("jhsdk_b"));
    }

    @Test
    public void pluginManagerHandsEachCallToTheManifestsPlugins() {
        // Clearing drops log lines from earlier tests, so only this test's calls are compared.
        ShadowLog.clear();
        PluginManager manager = PluginManager.getInstance();
        manager.onInit(mActivity);
        manager.onRegister(mActivity, true);
        manager.onLoginResponse(mActivity, new UserInfo());
        manager.onPay(mActivity, new Order());
        manager.onExit(mActivity);
        manager.onCreate(mActivity, new Bundle());
        manager.onResume(mActivity);
        manager.onPause(mActivity);
        manager.onRequestPermissionsResult(mActivity, 1, new String[0], new int[0]);
        List<String> calls = ShadowLog.getLogsForTag("LogPlugin").stream()
                .map(log -> log.msg.split(" ")[0]).collect(Collectors.toList());
        // List equality means each hook logged exactly once, in call order, and nothing else was
        // logged under that tag.
        assertEquals(List.of("onInit", "onRegister", "onLoginResponse", "onPay", "onExit", "onCreate",
                "onResume", "onPause", "onRequestPermissionsResult"), calls);
    }

    private void sleepAndIdle() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // An always-true condition makes await idle the main looper exactly once and return.
        TestSupport.await(() -> true);
    }
}
