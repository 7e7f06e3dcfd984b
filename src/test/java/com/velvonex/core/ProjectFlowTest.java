package com.velvonex.core;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static com.velvonex.core.CoreActionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velvonex.TestSupport;
import com.velvonex.base.bean.*;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.core.heartbeat.GameTimeHeartBeatAction;
import com.velvonex.core.parse.project.*;
import com.velvonex.plugin.login.api.LoginPlugin;
import com.velvonex.plugin.login.ui.AccountLoginActivity;
import com.velvonex.plugin.pay.ui.PayActivity;
import com.velvonex.stubs.VelvonexServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** The jobs as a game runs them: ProjectManager's Project, VelvoNexSDK and the login and pay plugins. */
@RunWith(RobolectricTestRunner.class)
public class ProjectFlowTest {
    private VelvonexServerStub mServer;
    private Activity mActivity;
    private Project mProject;
    private final Calls mCalls = new Calls();

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mServer.latestVersion = 0;
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mProject = ProjectManager.getInstance().getProject();
    }

    @After
    public void tearDown() {
        GameTimeHeartBeatAction.getInstance().stopGameHeartBeatTask();
        mServer.latestVersion = 1;
        mServer.span = 12;
        mServer.minorMinutes = 90;
        mServer.trialSeconds = 60;
    }

    /** Init as on a later start: privacy agreed before (so no dialog), permission held. */
    private void init() {
        SharedPreferencesHelper.save(mActivity, "IS_PRIVACY_AGREED", "true");
        shadowOf(mActivity.getApplication()).grantPermissions(READ_PHONE_STATE);
        mProject.init(mActivity, mCalls);
        TestSupport.await(() -> mCalls.remove("init"));
        assertNull(dialog());
    }

    private UserInfo logIn(int age) {
        String birth = LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        UserInfo user = newUser(mActivity, VelvonexServerStub.idNumber(birth));
        mProject.onLoginResponse(mActivity, user);
        return user;
    }

    private Intent awaitStarted() {
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(mActivity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void initAsksPrivacyAndPermissionThenActivatesAndInitsChannelAndPlugins() {
        mProject.init(mActivity, mCalls);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(List.of(READ_PHONE_STATE), List.of(request.requestedPermissions));
        int devices = mServer.deviceActive.size();
        mProject.onRequestPermissionsResult(mActivity, request.requestCode, request.requestedPermissions, new int[]{-1});
        TestSupport.await(() -> mCalls.contains("init"));
        assertTrue(mServer.deviceActive.size() > devices);
        assertEquals(1, plugin("onInit"));
    }

    @Test
    public void loginOpensTheLoginScreenAndHandsItsResultToTheGame() {
        init();
        mProject.login(mActivity, mCalls);
        assertEquals(AccountLoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        LoginPlugin.getInstance().getLoginListener().onLoginSuccess("code-1");
        LoginPlugin.getInstance().getLoginListener().onLoginFail(5, "账号或密码错误");
        assertEquals(List.of("code-1", "5账号或密码错误"), mCalls);
    }

    @Test
    public void loginResponseStartsTheMinorsHeartbeatUntilThePluginLogsOut() throws Exception {
        init();
        mProject.setLogoutListener(mCalls);
        mProject.onLoginResponse(mActivity, new UserInfo());
        assertEquals(1, logs("VelvonexSDK", "二验失败"));
        assertEquals(0, plugin("onLoginResponse"));

        mServer.span = 1;
        mServer.minorMinutes = 1;
        UserInfo user = logIn(10);
        assertEquals("今日剩余游戏时间 1 分钟", shadowOf(awaitDialog(null)).getMessage().toString());
        assertEquals(1, plugin("onLoginResponse user=" + user.getUserId()));
        mProject.getCertificationInfo(mActivity, (code, info) ->
                mCalls.add(code + " " + info.getAge() + info.isAdult() + info.isRealNameAuthentication()));
        TestSupport.await(() -> !mCalls.isEmpty());
        assertEquals("104 10falsetrue", mCalls.remove(0));

        LoginPlugin.getInstance().switchAccount(mActivity);
        assertEquals(List.of("logout"), mCalls);
        long played = mServer.playSeconds.get(user.getUserId());
        Thread.sleep(6000);
        assertEquals(played, (long) mServer.playSeconds.get(user.getUserId()));
    }

    @Test
    public void logoutStopsRealNameCountAndPolling() throws Exception {
        init();
        mServer.trialSeconds = 5;
        UserInfo user = newUser(mActivity, null);
        paidOrder(mServer, mActivity, user);
        mProject.onLoginResponse(mActivity, user);
        TestSupport.await(() -> plugin("onPay") == 1);
        mProject.logout(mActivity, mCalls);
        assertEquals(List.of("logout"), mCalls);

        paidOrder(mServer, mActivity, user);
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(100);
        }
        assertNull(dialog());
        assertEquals(1, plugin("onPay"));
    }

    @Test
    public void payOverTheLimitStopsAtItsDialogAndUnderItGoesToThePayScreen() {
        init();
        UserInfo user = logIn(10);
        TestSupport.await(() -> mServer.playSeconds.containsKey(user.getUserId()));
        mProject.pay(mActivity, order(6000), new Role(), mCalls);
        assertEquals("支付限制", shadowOf(awaitDialog(null)).getTitle().toString());
        assertTrue(SharedPreferencesHelper.getString(mActivity, "VELVONEX_EVENTS").contains("jhsdk_certification_pay_limit"));
        mProject.pay(mActivity, order(600), new Role(), mCalls);
        assertEquals(PayActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(1, mServer.orders.values().stream().filter(o -> o.userId.equals(user.getUserId())).count());
    }

    @Test
    public void exitAsksAndOnlyExitQuits() {
        init();
        mProject.exit(mActivity, mCalls);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        mProject.exit(mActivity, mCalls);
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("cancel", "exit"), mCalls);
        assertEquals(1, plugin("onExit"));
    }

    @Test
    public void roleReportIdsAndLifecycle() {
        init();
        VelvonexStatisticsUtil.getInstance().saveEvent(mActivity, "jhsdk_lifecycle");
        Role role = new Role();
        role.setRoleId("r9");
        int before = mServer.analytics.size();
        mProject.uploadRoleInfo(mActivity, 1, role);
        mProject.onCreate(mActivity, null);
        mProject.onResume(mActivity);
        mProject.onPause(mActivity);
        TestSupport.await(() -> mServer.analytics.size() == before + 2);
        String posted = mServer.analytics.toString();
        assertTrue(posted.contains("r9") && posted.contains("jhsdk_lifecycle"));
        assertEquals(List.of("1001", "1", "10001"), List.of(mProject.getGameId(mActivity),
                mProject.getChannelId(mActivity), mProject.getPackageId(mActivity)));
        assertEquals(3, plugin("onCreate") + plugin("onResume") + plugin("onPause"));
    }
}
