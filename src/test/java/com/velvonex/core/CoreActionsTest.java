package com.velvonex.core;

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
import com.velvonex.core.announcement.*;
import com.velvonex.core.callback.*;
import com.velvonex.core.certification.*;
import com.velvonex.core.heartbeat.GameTimeHeartBeatAction;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.privacy.*;
import com.velvonex.core.update.*;
import com.velvonex.stubs.VelvonexServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The core actions' rules that need no channel; ProjectFlowTest runs the jobs through Project. */
@RunWith(RobolectricTestRunner.class)
public class CoreActionsTest {
    /** Records by name every callback the SDK answers. */
    static class Calls extends ArrayList<String> implements PrivacyListener, UpdateListener, AnnouncementListener,
            CertificationListener, InitListener, LoginListener, LogoutListener, ExitListener, PayListener {
        public void agree() { add("agree"); }
        public void disagree() { add("disagree"); }
        public void updateFinish() { add("update"); }
        public void announcementFinish() { add("announcement"); }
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

    VelvonexServerStub mServer;
    Activity mActivity;
    final Calls mCalls = new Calls();

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        GameTimeHeartBeatAction.getInstance().stopGameHeartBeatTask();
        OrderAction.getInstance().stopPolling();
        mServer.span = 12;
        mServer.minorMinutes = 90;
        mServer.trialSeconds = 60;
        mServer.latestVersion = 1;
        mServer.forceUpdate = false;
        mServer.notice = null;
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lets the main looper's clock run until a dialog other than old shows. */
    static AlertDialog awaitDialog(AlertDialog old) {
        TestSupport.await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return dialog() != old && dialog().isShowing();
        });
        return dialog();
    }

    static long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /** How many times the stand-in marketing plugin was told text. */
    static long plugin(String text) {
        return logs("LogPlugin", text);
    }

    static <T> T call(Consumer<HttpCallBack<T>> request) {
        AtomicReference<ResponseResult<T>> result = new AtomicReference<>();
        request.accept(result::set);
        TestSupport.await(() -> result.get() != null);
        return result.get().getData();
    }

    /** A user of the stand-in with his token, certified with idNumber unless it is null. */
    static UserInfo newUser(Activity a, String idNumber) {
        User account = call(cb -> HttpHelper.quickRegister(a, cb));
        User login = call(cb -> HttpHelper.accountLogin(a, account, cb));
        JSONObject token = call(cb -> HttpHelper.oauth(a, login.getAuthorizeCode(), cb));
        UserInfo user = new UserInfo();
        user.setUserId(token.optString("user_id"));
        user.setAccessToken(token.optString("access_token"));
        if (idNumber != null) {
            JSONObject age = call(cb -> HttpHelper.certification(a, user.getUserId(), user.getAccessToken(), "张三", idNumber, cb));
        }
        return user;
    }

    static Order order(int amount) {
        Order order = new Order();
        order.setProductName("钻石");
        order.setAmount(amount);
        return order;
    }

    /** Orders 100 fen for the user and pays it from his wallet on the stand-in. */
    static void paidOrder(VelvonexServerStub server, Activity a, UserInfo user) {
        User payer = new User();
        payer.setUserId(user.getUserId());
        payer.setAccessToken(user.getAccessToken());
        server.wallet.put(user.getUserId(), 100);
        String id = call(cb -> HttpHelper.sdkOrder(a, payer, new Role(), order(100), cb));
    }

    @Test
    public void privacyDisagreeIsNotRemembered() {
        PrivacyAction.getInstance().showPrivacy(mActivity, mCalls);
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        PrivacyAction.getInstance().showPrivacy(mActivity, mCalls);
        assertTrue(dialog().isShowing());
        assertEquals(List.of("disagree"), mCalls);
    }

    @Test
    public void forcedUpdateOnlyOpensTheLinkAndOptionalCancelGoesOn() {
        mServer.latestVersion = 2;
        mServer.forceUpdate = true;
        UpdateAction.getInstance().checkUpdate(mActivity, mCalls);
        AlertDialog forced = awaitDialog(null);
        assertFalse(forced.getButton(BUTTON_NEGATIVE).isShown());
        forced.getButton(BUTTON_POSITIVE).performClick();
        Intent link = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(mServer.updateUrl, link.getDataString());
        assertTrue(forced.isShowing() && mCalls.isEmpty());

        mServer.forceUpdate = false;
        UpdateAction.getInstance().checkUpdate(mActivity, mCalls);
        awaitDialog(forced).getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("update"), mCalls);
    }

    @Test
    public void noticeIsShownBeforeGoingOnAndNoNoticeGoesOnAtOnce() {
        AnnouncementAction.getAnnouncement(mActivity, mCalls);
        TestSupport.await(() -> mCalls.size() == 1);
        mServer.notice = "今晚维护";
        AnnouncementAction.getAnnouncement(mActivity, mCalls);
        AlertDialog notice = awaitDialog(null);
        assertEquals("今晚维护", shadowOf(notice).getMessage().toString());
        assertEquals(1, mCalls.size());
        notice.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(2, mCalls.size());
    }

    @Test
    public void realNameDialogAfterTrialRefusesBadIdThenCertifiesOrLogsOut() {
        mServer.trialSeconds = 2;
        CertificationAction.getInstance().addCertificationListener(mCalls);
        CertificationAction.getInstance().startToCalculateGameTime(mActivity, newUser(mActivity, null));
        AlertDialog dialog = awaitDialog(null);
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText("张三");
        ((EditText) form.getChildAt(1)).setText("11010120100101001");
        dialog.getButton(BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> "身份证号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing() && mCalls.isEmpty());
        ((EditText) form.getChildAt(1)).setText(VelvonexServerStub.idNumber("19900101"));
        dialog.getButton(BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> !mCalls.isEmpty());
        assertFalse(dialog.isShowing());

        CertificationAction.getInstance().startToCalculateGameTime(mActivity, newUser(mActivity, null));
        awaitDialog(dialog).getButton(BUTTON_NEGATIVE).performClick();
        assertEquals(List.of("certified", "onLogout"), mCalls);
    }

    @Test
    public void heartbeatOfAMinorShowsTheExitDialogAndAnAdultHasNone() {
        mServer.minorMinutes = 1;
        GameTimeHeartBeatAction.getInstance().requestGameTimeHeartbeatRate(mActivity, "adult-hb", 30);
        GameTimeHeartBeatAction.getInstance().requestGameTimeHeartbeatRate(mActivity, "minor-hb", 12);
        AlertDialog exit = awaitDialog(null);
        assertEquals("今日游戏时间已用完，请退出游戏", shadowOf(exit).getMessage().toString());
        assertEquals("退出游戏", exit.getButton(BUTTON_POSITIVE).getText().toString());
        assertFalse(mServer.playSeconds.containsKey("adult-hb"));
    }

    @Test
    public void pollingHandsEachPaidOrderOnce() {
        UserInfo user = newUser(mActivity, null);
        paidOrder(mServer, mActivity, user);
        OrderAction.getInstance().startPolling(mActivity, user);
        TestSupport.await(() -> plugin("onPay") == 1);
        paidOrder(mServer, mActivity, user);
        TestSupport.await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            return plugin("onPay") >= 2;
        });
        assertEquals(2, plugin("onPay"));
    }
}
