/*
 * Drives the Project from ProjectManager against an in-process VelvonexServerStub under
 * Robolectric, checking what a game sees through its listeners, dialogs, started activities and
 * the LogPlugin log. The Calls list collects every listener answer by name, and many tests assert
 * on it or consume entries with remove. Helpers first build server-side state: they register, log
 * in, fetch an OAuth token, optionally certify an age, and fund and pay an order. The test then
 * calls Project and waits with TestSupport.await, often idling the main looper so that scheduled
 * dialogs and heartbeats run. tearDown stops the heartbeat and puts back the stub fields that
 * tests change.
 */
package com.velvonex.core;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velvonex.TestSupport;
import com.velvonex.base.bean.*;
import com.velvonex.base.network.*;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.core.callback.*;
import com.velvonex.core.certification.*;
import com.velvonex.core.heartbeat.GameTimeHeartBeatAction;
import com.velvonex.core.parse.project.*;
import com.velvonex.core.privacy.*;
import com.velvonex.plugin.login.api.LoginPlugin;
import com.velvonex.plugin.login.ui.AccountLoginActivity;
import com.velvonex.plugin.pay.ui.PayActivity;
import com.velvonex.plugin.pay.ui.preview.WelfarePreviewActivity;
import com.velvonex.stubs.VelvonexServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The core jobs as a game runs them (ProjectManager's Project, VelvoNexSDK, the plugins) on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /** Records by name every callback the SDK answers. */
    static class Calls extends ArrayList<String> implements PrivacyListener, CertificationListener,
            InitListener, LoginListener, LogoutListener, ExitListener, PayListener {
        /**
         * Each callback appends a fixed tag, except two: loginSuccess appends the authorize code,
         * and loginFail joins code and message, so code 5 with message bad is stored as 5bad.
         */
        public void agree() { add("agree"); }
        public void disagree() { add("disagree"); }
        public void onLogout() { add("onLogout"); }
        public void onCertified() { add("certified"); }
        public void initSuccess() { add("init"); }
        public void initFail(int code, String msg) { add("initFail"); }
        public void loginSuccess(LoginInfo info) { add(info.getAuthorizeCode()); }
        public void loginFail(int code, String msg) { add(code + msg); }
        public void onLogoutSuccess() { add("logout"); }
        public void onLogoutFail() { add("logoutFail"); }
        public void exitSuccess() { add("exit"); }
        public void exitCancel() { add("cancel"); }
        public void paySuccess(String id) { add("paid"); }
        public void payFail() { add("payFail"); }
    }

    /**
     * Comes from TestSupport.startServer; tests set its public fields to steer answers and read
     * its maps (deviceActive, playSeconds, orders, analytics, wallet) to check what reached it.
     */
    private VelvonexServerStub mServer;
    private Activity mActivity;
    /**
     * Taken from ProjectManager.getInstance() in setUp; every test drives the SDK through it or
     * through the action singletons.
     */
    private Project mProject;
    private final Calls mCalls = new Calls();

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        // With latestVersion 0, init shows no update dialog, as init() proves with
        // assertNull(dialog()); the forced-update test raises it to 2.
        mServer.latestVersion = 0;
        // A bare Activity taken through create, start and resume plays the game's screen.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mProject = ProjectManager.getInstance().getProject();
    }

    @After
    public void tearDown() {
        // Stops any heartbeat a test started before the stub fields below are reset.
        GameTimeHeartBeatAction.getInstance().stopGameHeartBeatTask();
        // Puts back every stub field a test may change, so each test starts from the same server
        // answers.
        mServer.span = 12;
        mServer.minorMinutes = 90;
        mServer.trialSeconds = 60;
        mServer.latestVersion = 1;
        mServer.forceUpdate = false;
        mServer.notice = null;
        mServer.previewTitle = null;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lets the main looper's clock run until a dialog other than old shows. */
    private static AlertDialog awaitDialog(AlertDialog old) {
        // Each poll advances the main looper's clock by 500 ms, running any posted or delayed
        // work. It then checks for a showing dialog that is not the same object as old; passing
        // null accepts the first showing dialog.
        TestSupport.await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return dialog() != old && dialog().isShowing();
        });
        return dialog();
    }

    /**
     * Counts captured log entries for the tag whose message contains text; for example,
     * logs("LogPlugin", "onInit") is 1 when the plugin logged its init once.
     */
    private static long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    private static <T> T call(Consumer<HttpCallBack<T>> request) {
        // Turns an asynchronous HttpHelper request into a blocking one: the callback stores the
        // whole ResponseResult, await polls until it is set, and only its data is returned.
        AtomicReference<ResponseResult<T>> result = new AtomicReference<>();
        request.accept(result::set);
        TestSupport.await(() -> result.get() != null);
        return result.get().getData();
    }

    /** A user of the stand-in with his token; certified at the given age unless it is 0. */
    private UserInfo newUser(int age) {
        // Registers, logs in with the new account and swaps its authorize code for an OAuth token.
        // That token's user_id and access_token form the UserInfo the game would pass to
        // onLoginResponse.
        User account = call(cb -> HttpHelper.quickRegister(mActivity, cb));
        User login = call(cb -> HttpHelper.accountLogin(mActivity, account, cb));
        JSONObject token = call(cb -> HttpHelper.oauth(mActivity, login.getAuthorizeCode(), cb));
        UserInfo user = new UserInfo();
        user.setUserId(token.optString("user_id"));
        user.setAccessToken(token.optString("access_token"));
        if (age > 0) {
            // The birth date lies age years and one more day before today, so the user has passed
            // that birthday. For age 10 the server then reports age 10, as the 104 10falsetrue
            // check shows.
            String id = VelvonexServerStub.idNumber(LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE));
            JSONObject certified = call(cb -> HttpHelper.certification(mActivity, user.getUserId(), user.getAccessToken(), "张三", id, cb));
        }
        return user;
    }

    private UserInfo logIn(int age) {
        UserInfo user = newUser(age);
        // Hands the user to Project as the game does after its own login, which starts the
        // heartbeat and polling flows the tests watch.
        mProject.onLoginResponse(mActivity, user);
        return user;
    }

    private static Order order(int amount) {
        Order order = new Order();
        order.setProductName("钻石");
        order.setAmount(amount);
        return order;
    }

    /** An order of the user's that his wallet on the stand-in paid. */
    private void paidOrder(UserInfo user) {
        User payer = new User();
        payer.setUserId(user.getUserId());
        payer.setAccessToken(user.getAccessToken());
        // A balance of 100 matches order(100), so the wallet covers the whole order.
        mServer.wallet.put(user.getUserId(), 100);
        String id = call(cb -> HttpHelper.sdkOrder(mActivity, payer, new Role(), order(100), cb));
    }

    /** Init as on a later start: privacy agreed before (so no dialog), permission held. */
    private void start() {
        // Both must be set before init: without the flag a privacy dialog shows, and without the
        // permission init asks for it, as the first test shows.
        SharedPreferencesHelper.save(mActivity, "IS_PRIVACY_AGREED", "true");
        shadowOf(mActivity.getApplication()).grantPermissions(READ_PHONE_STATE);
        mProject.init(mActivity, mCalls);
    }

    private void init() {
        start();
        // remove returns true only when it finds and drops the init entry. The wait therefore
        // proves init succeeded and leaves mCalls empty for the test's own assertions.
        TestSupport.await(() -> mCalls.remove("init"));
        assertNull(dialog());
    }

    private Intent awaitStarted() {
        // A one-element array lets the polling lambda keep the intent it dequeued, since
        // getNextStartedActivity removes it from the queue.
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(mActivity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void initAsksPrivacyAndPermissionThenActivatesAndInitsChannelAndPlugins() {
        // No privacy flag is saved here, so init opens the privacy dialog first; agreeing is what
        // leads to the permission request.
        mProject.init(mActivity, mCalls);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(List.of(READ_PHONE_STATE), List.of(request.requestedPermissions));
        int devices = mServer.deviceActive.size();
        // Answers with -1, Android's PERMISSION_DENIED; init must still finish, activate the
        // device on the server and init the plugins exactly once.
        mProject.onRequestPermissionsResult(mActivity, request.requestCode, request.requestedPermissions, new int[]{-1});
        TestSupport.await(() -> mCalls.contains("init"));
        assertTrue(mServer.deviceActive.size() > devices);
        assertEquals(1, logs("LogPlugin", "onInit"));
    }

    @Test
    public void privacyDisagreeIsNotRemembered() {
        PrivacyAction.getInstance().showPrivacy(mActivity, mCalls);
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        // Disagreeing records only the callback; a second showPrivacy opens the dialog again, so
        // the refusal was not saved.
        PrivacyAction.getInstance().showPrivacy(mActivity, mCalls);
        assertTrue(dialog().isShowing());
        assertEquals(List.of("disagree"), mCalls);
    }

    @Test
    public void forcedUpdateOnlyOpensTheLinkAndOptionalCancelGoesOnToInit() {
        // A latest version of 2 with forceUpdate set makes the update check show a dialog with no
        // visible negative button.
        mServer.latestVersion = 2;
        mServer.forceUpdate = true;
        start();
        AlertDialog forced = awaitDialog(null);
        assertFalse(forced.getButton(BUTTON_NEGATIVE).isShown());
        // The positive button starts an ACTION_VIEW intent for the stub's updateUrl, yet the
        // forced dialog stays open and init never answers.
        forced.getButton(BUTTON_POSITIVE).performClick();
        Intent link = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(mServer.updateUrl, link.getDataString());
        assertTrue(forced.isShowing() && mCalls.isEmpty());

        // Same newer version without force: the dialog now offers a negative button, and
        // cancelling carries on to a normal init.
        mServer.forceUpdate = false;
        start();
        // awaitDialog(forced) waits for a new dialog object, since the forced one is still
        // showing.
        awaitDialog(forced).getButton(BUTTON_NEGATIVE).performClick();
        TestSupport.await(() -> mCalls.contains("init"));
    }

    @Test
    public void loginShowsTheNoticeFirstThenTheLoginScreenWhoseResultGoesToTheGame() {
        init();
        mProject.login(mActivity, mCalls);
        // Without a notice, login goes straight to AccountLoginActivity.
        assertEquals(AccountLoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // With a notice set on the server, login shows it in a dialog and starts nothing until the
        // positive button is pressed.
        mServer.notice = "maintenance";
        mProject.login(mActivity, mCalls);
        AlertDialog notice = awaitDialog(null);
        assertEquals("maintenance", shadowOf(notice).getMessage().toString());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        notice.getButton(BUTTON_POSITIVE).performClick();
        awaitStarted();
        // These calls go through the plugin's listener, which Project installed; its success and
        // failure reach the game's listener as code-1 and 5bad, in call order.
        LoginPlugin.getInstance().getLoginListener().onLoginSuccess("code-1");
        LoginPlugin.getInstance().getLoginListener().onLoginFail(5, "bad");
        assertEquals(List.of("code-1", "5bad"), mCalls);
    }

    @Test
    public void loginResponseStartsTheMinorsHeartbeatUntilTheGameLogsOut() throws Exception {
        init();
        // An empty UserInfo fails the second verification: one error line is logged and the
        // plugin's onLoginResponse is never called.
        mProject.onLoginResponse(mActivity, new UserInfo());
        assertEquals(1, logs("VelvonexSDK", "二验失败"));
        assertEquals(0, logs("LogPlugin", "onLoginResponse"));

        // span 1 and one minor minute make the 10-year-old's first heartbeat answer show the
        // remaining-time dialog reading 1 minute.
        mServer.span = 1;
        mServer.minorMinutes = 1;
        UserInfo user = logIn(10);
        assertEquals("今日剩余游戏时间 1 分钟", shadowOf(awaitDialog(null)).getMessage().toString());
        assertEquals(1, logs("LogPlugin", "onLoginResponse user=" + user.getUserId()));
        // Joins code, age, adult flag and real-name flag into one string; for the certified
        // 10-year-old that is 104 10falsetrue.
        mProject.getCertificationInfo(mActivity, (code, info) ->
                mCalls.add(code + " " + info.getAge() + info.isAdult() + info.isRealNameAuthentication()));
        TestSupport.await(() -> !mCalls.isEmpty());
        assertEquals("104 10falsetrue", mCalls.remove(0));

        // Logout answers at once, then six real seconds pass; an unchanged playSeconds for the
        // user shows that no heartbeat reached the server after logout.
        mProject.logout(mActivity, mCalls);
        assertEquals(List.of("logout"), mCalls);
        long played = mServer.playSeconds.get(user.getUserId());
        Thread.sleep(6000);
        assertEquals(played, (long) mServer.playSeconds.get(user.getUserId()));
    }

    @Test
    public void heartbeatOfAMinorShowsTheExitDialogAndAnAdultHasNone() {
        // The first request runs with span 0, and the test only waits for its
        // startGameTimeHeartBeat log line before restoring span 12.
        mServer.span = 0;
        GameTimeHeartBeatAction.getInstance().requestGameTimeHeartbeatRate(mActivity, "minor-0", 12);
        TestSupport.await(() -> logs("VelvonexSDK", "startGameTimeHeartBeat") > 0);
        mServer.span = 12;
        // One minor minute makes the minor-hb heartbeat end in the exit dialog. adult-hb,
        // requested with 30 instead of 12, never records play time on the server.
        mServer.minorMinutes = 1;
        GameTimeHeartBeatAction.getInstance().requestGameTimeHeartbeatRate(mActivity, "adult-hb", 30);
        GameTimeHeartBeatAction.getInstance().requestGameTimeHeartbeatRate(mActivity, "minor-hb", 12);
        AlertDialog exit = awaitDialog(null);
        assertEquals("今日游戏时间已用完，请退出游戏", shadowOf(exit).getMessage().toString());
        assertEquals("退出游戏", exit.getButton(BUTTON_POSITIVE).getText().toString());
        assertFalse(mServer.playSeconds.containsKey("adult-hb"));
    }

    @Test
    public void realNameDialogAfterTrialRefusesBadIdThenCertifiesOrLogsOut() {
        // A two-second trial lets the real-name dialog for an uncertified user appear soon after
        // time counting starts.
        mServer.trialSeconds = 2;
        CertificationAction.getInstance().addCertificationListener(mCalls);
        CertificationAction.getInstance().startToCalculateGameTime(mActivity, newUser(0));
        AlertDialog dialog = awaitDialog(null);
        // The dialog's view is a LinearLayout whose first child takes the name and second child
        // the id number.
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText("张三");
        ((EditText) form.getChildAt(1)).setText("11010120100101001");
        // A 17-digit id is refused with a toast, leaving the dialog open and no callback recorded.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> "身份证号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing() && mCalls.isEmpty());
        ((EditText) form.getChildAt(1)).setText(VelvonexServerStub.idNumber("19900101"));
        // A well-formed id from VelvonexServerStub.idNumber passes, so the dialog closes and
        // onCertified adds certified.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> !mCalls.isEmpty());
        assertFalse(dialog.isShowing());

        // A second uncertified user gets a new dialog; its negative button logs out, so the list
        // ends with certified then onLogout.
        CertificationAction.getInstance().startToCalculateGameTime(mActivity, newUser(0));
        awaitDialog(dialog).getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("certified", "onLogout"), mCalls);
    }

    @Test
    public void payOverTheLimitStopsAtItsDialogAndUnderItGoesToThePayScreen() {
        init();
        UserInfo user = logIn(10);
        // Waits until the heartbeat for the 10-year-old has reached the server before paying.
        TestSupport.await(() -> mServer.playSeconds.containsKey(user.getUserId()));
        // For this minor, an order of 6000 shows the pay-limit dialog and saves the
        // jhsdk_certification_pay_limit event. An order of 600 opens PayActivity, with one order
        // created on the server.
        mProject.pay(mActivity, order(6000), new Role(), mCalls);
        assertEquals("支付限制", shadowOf(awaitDialog(null)).getTitle().toString());
        assertTrue(SharedPreferencesHelper.getString(mActivity, "VELVONEX_EVENTS").contains("jhsdk_certification_pay_limit"));
        mProject.pay(mActivity, order(600), new Role(), mCalls);
        assertEquals(PayActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(1, mServer.orders.values().stream().filter(o -> o.userId.equals(user.getUserId())).count());
    }

    @Test
    public void paidPageAndWalletReachTheGameThePluginsAndTheWelfarePreview() throws Exception {
        init();
        UserInfo user = logIn(20);
        mProject.pay(mActivity, order(600), new Role(), mCalls);
        Intent page = awaitStarted();
        // Makes the stub's billing check approve every id so the pay button succeeds; finally
        // restores the refusing check for other tests.
        VelvonexServerStub.billing = id -> true;
        try {
            Robolectric.buildActivity(PayActivity.class, page).setup().get()
                    .findViewById(com.velvonex.sdk.mkt.R.id.btn_pay).performClick();
            TestSupport.await(() -> mCalls.remove("paid"));
        } finally {
            VelvonexServerStub.billing = id -> false;
        }
        mServer.previewTitle = "福利预告";
        // Two resumes with a preview title set open WelfarePreviewActivity only once: after a
        // second of real time, nothing else has been started.
        mProject.onResume(mActivity);
        mProject.onResume(mActivity);
        assertEquals(WelfarePreviewActivity.class.getName(), awaitStarted().getComponent().getClassName());
        Thread.sleep(1000);
        TestSupport.await(() -> true);
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // A balance of 600 covers order(600), so pay settles from the wallet: a toast, one plugin
        // log line containing velvonexOrder=VX, and the preview again.
        mServer.wallet.put(user.getUserId(), 600);
        mProject.pay(mActivity, order(600), new Role(), mCalls);
        TestSupport.await(() -> logs("LogPlugin", "velvonexOrder=VX") == 1);
        assertEquals("已使用钱包余额支付", ShadowToast.getTextOfLatestToast());
        assertEquals(WelfarePreviewActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void pollingHandsEachPaidOrderOnceAndSwitchingAccountStopsItAndTheRealNameCount() throws Exception {
        init();
        // The user stays uncertified with a 30-second trial; the closing assertNull(dialog())
        // checks that no real-name dialog appeared even after 30 seconds of looper time.
        mServer.trialSeconds = 30;
        UserInfo user = newUser(0);
        // An order already paid before login is handed to the plugins once onLoginResponse starts
        // polling.
        paidOrder(user);
        mProject.onLoginResponse(mActivity, user);
        TestSupport.await(() -> logs("LogPlugin", "onPay") == 1);
        // A second paid order is found on a later poll, reached by idling the looper one second at
        // a time.
        paidOrder(user);
        TestSupport.await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return logs("LogPlugin", "onPay") >= 2;
        });
        // switchAccount reports logout to the listener set here and stops both polling and the
        // real-name count.
        mProject.setLogoutListener(mCalls);
        LoginPlugin.getInstance().switchAccount(mActivity);
        assertEquals(List.of("logout"), mCalls);

        // A third paid order after switching stays unreported across 30 seconds of looper time, so
        // onPay stays at 2.
        paidOrder(user);
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(100);
        }
        assertEquals(2, logs("LogPlugin", "onPay"));
        assertNull(dialog());
    }

    @Test
    public void exitAsksAndOnlyExitQuits() {
        init();
        // The positive button answers exitCancel and the negative one exitSuccess, as the recorded
        // order cancel then exit shows; only the exit reaches the plugins' onExit.
        mProject.exit(mActivity, mCalls);
        dialog().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        mProject.exit(mActivity, mCalls);
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("cancel", "exit"), mCalls);
        assertEquals(1, logs("LogPlugin", "onExit"));
    }

    @Test
    public void roleReportIdsAndLifecycle() {
        init();
        // The saved event and role id r9 must both appear in what the server received;
        // uploadRoleInfo and the lifecycle calls together add two analytics posts.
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
        // Game, channel and package ids as the project reports them: 1001, 1 and 10001.
        assertEquals(List.of("1001", "1", "10001"), List.of(mProject.getGameId(mActivity),
                mProject.getChannelId(mActivity), mProject.getPackageId(mActivity)));
        // onCreate, onResume and onPause each reach the plugins once, three log lines in total.
        assertEquals(3, logs("LogPlugin", "onCreate") + logs("LogPlugin", "onResume") + logs("LogPlugin", "onPause"));
    }
}
