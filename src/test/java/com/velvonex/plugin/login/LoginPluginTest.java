/*
 * Exercises LoginPlugin's screens against an in-process VelvonexServerStub: account, phone and
 * quick login, registration, protocol pages, the contact screen, the float menu and certification
 * info. setUp inits the plugin and installs a logout listener, both recording into mEvents. Each
 * test starts LoginPlugin.login from a bare activity, builds the next started screen with next,
 * types into fields by resource id and clicks. Results are checked through the last recorded
 * event, toasts, and the stub's maps of accounts, auth codes and SMS codes.
 */
package com.velvonex.plugin.login;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonex.TestSupport;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.Url;
import com.velvonex.base.utils.LimitFastCallUtil;
import com.velvonex.plugin.login.api.LoginPlugin;
import com.velvonex.plugin.login.callback.InitListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;
import com.velvonex.plugin.login.ui.AccountLoginActivity;
import com.velvonex.plugin.login.ui.AccountRegisterActivity;
import com.velvonex.plugin.login.ui.ContactServiceActivity;
import com.velvonex.plugin.login.ui.PhoneLoginActivity;
import com.velvonex.plugin.login.ui.ProtocolActivity;
import com.velvonex.sdk.mkt.R;
import com.velvonex.stubs.VelvonexServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LoginPluginTest {
    /**
     * Events from every listener, in order; last() reads the newest, and setUp clears the init
     * entry.
     */
    private final List<String> mEvents = new ArrayList<>();
    private VelvonexServerStub mServer;
    private Activity mGame;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mGame = Robolectric.setupActivity(Activity.class);
        // The clock starts again in each test but LimitFastCallUtil's last call is static.
        LimitFastCallUtil.isFastCall();
        // Calling isFastCall and then advancing two seconds leaves the stored last call behind the
        // clock, so a test's first click is not taken for a fast repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // init answers synchronously here, since the assertion right after it expects init to be
        // recorded already.
        LoginPlugin.getInstance().init(mGame, new InitListener() {
            public void initSuccess() { mEvents.add("init"); }
            public void initFail(int code, String message) { mEvents.add("init failed"); }
        });
        LoginPlugin.getInstance().setLogoutListener(logoutListener("logout"));
        assertEquals(List.of("init"), mEvents);
        mEvents.clear();
    }

    @After
    public void tearDown() {
        // Clears contacts that the contact tests add, so other tests start with none.
        mServer.contacts.clear();
    }

    private LogoutListener logoutListener(String name) {
        return new LogoutListener() {
            public void onLogoutSuccess() { mEvents.add(name); }
            public void onLogoutFail() { mEvents.add(name + " failed"); }
        };
    }

    /** The game's login: LoginPlugin.login with a listener that records what it hears. */
    private AccountLoginActivity login() {
        LoginPlugin.getInstance().login(mGame, new LoginListener() {
            public void onLoginSuccess(String authorizeCode) { mEvents.add("ok " + authorizeCode); }
            public void onLoginFail(int code, String message) { mEvents.add("fail " + code + " " + message); }
            public void onRegisterSuccess() { mEvents.add("registered"); }
            public void onRegisterFail() { mEvents.add("register failed"); }
        });
        // login must start AccountLoginActivity at once; next builds that screen from the intent.
        return next(mGame, AccountLoginActivity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the intent that from started and asserts it targets screen, then builds and sets
        // up that activity with it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private String last() {
        // Returns an empty string when nothing was recorded, so the startsWith and equals checks
        // inside waits do not throw on an empty list.
        return mEvents.isEmpty() ? "" : mEvents.get(mEvents.size() - 1);
    }

    private void awaitLoggedIn(Activity screen) {
        TestSupport.await(() -> last().startsWith("ok "));
        // The code after ok must be one the stub issued, and the screen must be finishing.
        assertTrue(mServer.authCodes.containsKey(last().substring(3)));
        assertTrue(screen.isFinishing());
    }

    private User newAccount() {
        AtomicReference<User> user = new AtomicReference<>();
        // quickRegister creates a fresh account on the stub; its account and password are then
        // typed into login screens.
        HttpHelper.quickRegister(mGame, r -> user.set(r.getData()));
        TestSupport.await(() -> user.get() != null);
        return user.get();
    }

    @Test
    public void accountLoginRightWrongAndEmpty() {
        User user = newAccount();
        AccountLoginActivity a = login();
        type(a, R.id.jh_account, user.getAccount());
        // Both failures report code 5: a wrong password gives the wrong-credentials message and an
        // empty one the empty-field message, each also shown as a toast.
        for (String password : new String[]{"wrong", ""}) {
            type(a, R.id.jh_password, password);
            click(a, R.id.jh_login);
            String message = password.isEmpty() ? "账号或密码不能为空" : "账号或密码错误";
            TestSupport.await(() -> last().equals("fail 5 " + message));
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
        type(a, R.id.jh_password, user.getPassword());
        click(a, R.id.jh_login);
        awaitLoggedIn(a);
        // The auth code maps back to the same userId the stub holds for this account.
        assertEquals(mServer.accounts.get(user.getAccount()).userId, mServer.authCodes.get(last().substring(3)));
    }

    @Test
    public void quickGameWithStorageGrantedSavesTheImageAndIgnoresAFastSecondTap() {
        shadowOf(mGame.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        int accounts = mServer.accounts.size();
        AccountLoginActivity a = login();
        // The second tap falls within the fast-call window and is dropped: exactly registered plus
        // one ok event, and one new account.
        click(a, R.id.jh_quick_game);
        click(a, R.id.jh_quick_game);
        awaitLoggedIn(a);
        assertEquals("registered", mEvents.get(0));
        assertEquals(2, mEvents.size());
        assertEquals(accounts + 1, mServer.accounts.size());
        // With storage permission held, the credentials are saved as an image inserted into
        // MediaStore's external images.
        assertEquals("账号密码已保存在手机图库中", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(a.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void quickGameWithStorageDeniedLogsInWithoutImage() {
        AccountLoginActivity a = login();
        click(a, R.id.jh_quick_game);
        // Without the permission, quick game asks for it; answering denied still logs in but
        // inserts nothing.
        TestSupport.await(() -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        awaitLoggedIn(a);
        assertEquals("registered", mEvents.get(0));
        assertTrue(shadowOf(a.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void registerNewAccountThenTakenOne() {
        // A unique name: the first round registers and logs in, and the second hits the taken
        // account and reports register failed with a toast.
        String account = "reg" + System.nanoTime();
        for (int i = 0; i < 2; i++) {
            AccountLoginActivity a = login();
            click(a, R.id.jh_to_register);
            AccountRegisterActivity r = next(a, AccountRegisterActivity.class);
            type(r, R.id.jh_account, account);
            type(r, R.id.jh_password, "secret1");
            click(r, R.id.jh_register);
            if (i == 0) {
                awaitLoggedIn(r);
                assertEquals("registered", mEvents.get(0));
            } else {
                TestSupport.await(() -> last().equals("register failed"));
                assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void phoneLoginWithWrongThenSentCode() {
        AccountLoginActivity a = login();
        click(a, R.id.jh_to_phone_login);
        PhoneLoginActivity p = next(a, PhoneLoginActivity.class);
        // An 11-digit number in the 138 range; for a nanoTime remainder of 12345678 it is
        // 13812345678.
        String phone = String.valueOf(13800000000L + System.nanoTime() % 100000000L);
        type(p, R.id.jh_phone, phone);
        click(p, R.id.jh_send_code);
        TestSupport.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = mServer.smsCodes.get(phone);
        // Picks a code that surely differs from the one the stub sent, so the first attempt fails
        // with code 5.
        type(p, R.id.jh_code, code.equals("000000") ? "111111" : "000000");
        click(p, R.id.jh_login);
        TestSupport.await(() -> last().equals("fail 5 验证码错误"));
        type(p, R.id.jh_code, code);
        click(p, R.id.jh_login);
        awaitLoggedIn(p);
    }

    @Test
    public void protocolLinksOpenTheAgreementPages() {
        AccountLoginActivity a = login();
        int[] links = {R.id.jh_user_protocol, R.id.jh_privacy_protocol};
        String[][] pages = {{"用户协议", Url.USER_PROTOCOL}, {"隐私协议", Url.PRIVACY_PROTOCOL}};
        for (int i = 0; i < 2; i++) {
            a.findViewById(links[i]).performClick();
            ProtocolActivity p = next(a, ProtocolActivity.class);
            assertEquals(pages[i][0], text(p, R.id.jh_title));
            // Each page loads its Url pattern formatted with true and resolved through
            // HttpHelper.resolve.
            assertEquals(HttpHelper.resolve(String.format(pages[i][1], "true")), shadowOf((WebView) p.findViewById(R.id.jh_web_view)).getLastLoadedUrl());
            click(p, R.id.jh_back);
            assertTrue(p.isFinishing());
        }
    }

    @Test
    public void contactScreenShowsOneOrTwoContactsOrTheWechatName() {
        // With one contact, the second account field stays empty; a screen opened after QQ2 is
        // added shows that contact as well.
        mServer.contacts.put("QQ1", "10001");
        AccountLoginActivity a = login();
        click(a, R.id.jh_customer_service);
        ContactServiceActivity c = next(a, ContactServiceActivity.class);
        TestSupport.await(() -> text(c, R.id.tv_customer_account).equals("10001"));
        assertEquals("", text(c, R.id.tv_customer_account1));
        mServer.contacts.put("QQ2", "10002");
        ContactServiceActivity two = Robolectric.setupActivity(ContactServiceActivity.class);
        TestSupport.await(() -> text(two, R.id.tv_customer_account1).equals("10002"));
        mServer.contacts.clear();
        // The underlined account opens a chat only once the package the test installs is present;
        // before that, a toast asks for it.
        TextView account = c.findViewById(R.id.tv_customer_account);
        assertEquals("QQ2 : ", text(two, R.id.tv_customer_name1));
        assertTrue((account.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        account.performClick();
        assertEquals("未检测到QQ，请先安装QQ哦", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(c.getPackageManager()).installPackage(qq);
        account.performClick();
        assertTrue(shadowOf(c).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat?chat_type=crm&uin=10001&"));

        // With no contacts, the screen shows the tv_gongzhonghao_name text from the stub; tapping
        // it copies that text to the clipboard.
        ContactServiceActivity wechat = Robolectric.setupActivity(ContactServiceActivity.class);
        TestSupport.await(() -> text(wechat, R.id.tv_gongzhonghao_name).equals(mServer.wechat));
        click(wechat, R.id.tv_gongzhonghao_name);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mServer.wechat, wechat.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    private String[] session() {
        User user = newAccount();
        AtomicReference<String[]> session = new AtomicReference<>();
        // Chains account login and OAuth; the resulting user_id and access_token form the session
        // the plugin gets in onLoginResponse.
        HttpHelper.accountLogin(mGame, user, r -> HttpHelper.oauth(mGame, r.getData().getAuthorizeCode(),
                o -> session.set(new String[]{o.getData().optString("user_id"), o.getData().optString("access_token")})));
        TestSupport.await(() -> session.get() != null);
        return session.get();
    }

    @Test
    public void floatMenuOpensCustomerServiceAndSwitchesAccount() {
        String[] session = session();
        View decor = mGame.getWindow().getDecorView();
        // onLoginResponse adds the float button to the game's decor view, and logout removes it.
        LoginPlugin.getInstance().onLoginResponse(mGame, session[0], session[1]);
        LoginPlugin.getInstance().logout(mGame, logoutListener("game logout"));
        assertNull(decor.findViewById(R.id.jh_float_button));

        LoginPlugin.getInstance().onLoginResponse(mGame, session[0], session[1]);
        decor.findViewById(R.id.jh_float_button).performClick();
        decor.findViewById(R.id.jh_float_customer_service).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The customer-service dialog opens on a FAQ list of four entries; the customer tab
        // replaces it with the contact view, reloaded on each tap.
        assertEquals(4, ((ListView) dialog.findViewById(R.id.jh_faq_list_view)).getAdapter().getCount());
        mServer.contacts.put("QQ1", "10001");
        dialog.findViewById(R.id.jh_tab_customer).performClick();
        TextView qq = dialog.findViewById(R.id.tv_customer_account);
        TestSupport.await(() -> qq.getText().toString().equals("10001"));
        assertNull(dialog.findViewById(R.id.jh_faq_list_view));
        mServer.contacts.clear();
        dialog.findViewById(R.id.jh_tab_customer).performClick();
        TextView wechat = dialog.findViewById(R.id.tv_gongzhonghao_name);
        TestSupport.await(() -> wechat.getText().toString().equals(mServer.wechat));

        // Switching account from the float menu removes the button; mEvents then holds the
        // listener given to logout and the one from setUp, in that order.
        decor.findViewById(R.id.jh_float_switch_account).performClick();
        assertEquals(List.of("game logout", "logout"), mEvents);
        assertNull(decor.findViewById(R.id.jh_float_button));
    }

    @Test
    public void certificationInfoComesFromTheServerAndIsFetchedAgainAfterOnCertified() {
        String[] session = session();
        LoginPlugin plugin = LoginPlugin.getInstance();
        plugin.onLoginResponse(mGame, session[0], session[1]);
        plugin.getCertificationInfo((age, certified) -> mEvents.add(age + " " + certified));
        // Before certification the plugin reports age 0 and not certified.
        TestSupport.await(() -> last().equals("0 false"));
        String id = VelvonexServerStub.idNumber("20100101");
        HttpHelper.certification(mGame, session[0], session[1], "张三", id, r -> mEvents.add("certified " + r.getStatusCode()));
        TestSupport.await(() -> last().equals("certified 1"));
        // onCertified makes the plugin fetch again; the wait re-queries on each poll until the age
        // the stub derives from the id arrives with true.
        plugin.onCertified();
        String expected = VelvonexServerStub.ageFromId(id) + " true";
        TestSupport.await(() -> {
            plugin.getCertificationInfo((age, certified) -> mEvents.add(age + " " + certified));
            return last().equals(expected);
        });
    }
}
