/*
 * Drives PayPlugin against the local server that TestSupport starts. setUp signs up, logs in and
 * exchanges the authorize code for a user id and access token, which each test then uses to pay or
 * to ask for the welfare preview. Results arrive in two forms: strings that the PayListener
 * appends to mResults, and activities started from mGame, which the tests build with Robolectric
 * from the captured intents.
 */
package com.velvonex.plugin.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.TestSupport;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.plugin.pay.api.PayPlugin;
import com.velvonex.plugin.pay.callback.PayListener;
import com.velvonex.plugin.pay.ui.ContactServiceActivity;
import com.velvonex.plugin.pay.ui.PayActivity;
import com.velvonex.plugin.pay.ui.preview.WelfarePreviewActivity;
import com.velvonex.sdk.mkt.R;
import com.velvonex.stubs.VelvonexServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
    private VelvonexServerStub mServer;
    private Activity mGame;
    private String mUserId;
    private String mToken;
    private final List<String> mResults = new ArrayList<>();
    private final PayListener mListener = new PayListener() {
        public void onWalletPaySuccess(String id) { mResults.add("wallet " + id); }
        public void onPaySuccess(String id) { mResults.add("paid " + id); }
        public void onPayFail(int code, String msg) { mResults.add("fail " + code + " " + msg); }
    };

    /**
     * Turns a callback-style HttpHelper request into a return value. The callback stores the
     * ResponseResult and TestSupport.await polls until it is set; only its data is returned, so
     * the response code goes unchecked.
     */
    private <T> T answer(Consumer<HttpCallBack<T>> request) {
        AtomicReference<ResponseResult<T>> result = new AtomicReference<>();
        request.accept(result::set);
        TestSupport.await(() -> result.get() != null);
        return result.get().getData();
    }

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
        // These calls must run in this order: the new account is logged in, and login yields an
        // authorize code. oauth accepts that code once only and exchanges it for the user_id and
        // access_token that every pay call sends.
        User account = answer(callBack -> HttpHelper.quickRegister(mGame, callBack));
        User login = answer(callBack -> HttpHelper.accountLogin(mGame, account, callBack));
        JSONObject token = answer(callBack -> HttpHelper.oauth(mGame, login.getAuthorizeCode(), callBack));
        mUserId = token.optString("user_id");
        mToken = token.optString("access_token");
    }

    @After
    public void tearDown() {
        // billing is static, so a test that switches it to paid would leave every later order
        // paid. The other lines put contacts and the preview back to their empty defaults.
        VelvonexServerStub.billing = id -> false;
        mServer.contacts.clear();
        mServer.previewTitle = null;
        mServer.previewText = null;
        mServer.previewImages.clear();
    }

    /** Pays amount fen through PayPlugin; the activity it started (the pay page), or null. */
    private Intent pay(int amount) {
        Order order = new Order();
        order.setOrderId("G1");
        order.setProductName("60钻石");
        order.setAmount(amount);
        PayPlugin.getInstance().pay(mGame, mUserId, mToken, new Role(), order, mListener);
        // Stops at whichever comes first: a listener result, meaning the order was refused before
        // any page opened, or a started activity. peek leaves that intent in place for the next
        // line to take.
        TestSupport.await(() -> !mResults.isEmpty() || shadowOf(mGame).peekNextStartedActivity() != null);
        // Consumes the intent, so later checks on mGame start from an empty queue; gives null when
        // only a listener result arrived.
        return shadowOf(mGame).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the button; the listener's answer. */
    private String tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.await(() -> !mResults.isEmpty());
        return mResults.remove(0);
    }

    private PayActivity payPage() {
        Intent page = pay(600);
        assertEquals(PayActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(PayActivity.class, page).setup().get();
    }

    @Test
    public void payPageShowsTheOrderAndPaysWhatBillingPaid() {
        PayActivity page = payPage();
        assertEquals("60钻石 ¥6.00", text(page, R.id.tv_product_name) + " " + text(page, R.id.tv_amount));
        // A new user has no wallet balance, so the order stays unpaid and the page opens. With
        // billing at its default, the server answers the payment check with code 6 and 支付未完成.
        assertEquals("fail 6 支付未完成", tap(page, R.id.btn_pay));
        assertTrue(page.isFinishing());

        // Billing now counts every order as paid, so the same tap reports success with the id the
        // page was started with.
        VelvonexServerStub.billing = id -> true;
        PayActivity paid = payPage();
        assertEquals("paid " + paid.getIntent().getStringExtra("velvonexOrderId"), tap(paid, R.id.btn_pay));
        assertTrue(paid.isFinishing());
    }

    @Test
    public void refusedOrUnsentOrderFailsWithoutThePage() throws Exception {
        // The server's order check refuses a zero amount, so no page starts and the listener gets
        // code 6.
        assertNull(pay(0));
        assertEquals("fail 6 订单金额错误", mResults.remove(0));
        // Nothing answers on port 1 here, so the order request fails in the network layer and the
        // listener gets code 0. Only the start of the message is fixed by the test.
        System.setProperty(HttpHelper.SERVER_PROPERTY, "http://127.0.0.1:1");
        assertNull(pay(600));
        // Placed before the assertion so that it runs even when the check fails.
        TestSupport.startServer();
        assertTrue(mResults.remove(0).startsWith("fail 0 网络请求失败"));
    }

    @Test
    public void closingThePageFailsAndItsLinkOpensTheContactScreen() {
        mServer.contacts.put("客服QQ", "10001");
        PayActivity page = payPage();
        page.findViewById(R.id.tv_contact_service).performClick();
        Intent contact = shadowOf(page).getNextStartedActivity();
        assertEquals(ContactServiceActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("fail 6 取消支付", tap(page, R.id.jh_close));
        assertTrue(page.isFinishing());

        ContactServiceActivity qq = Robolectric.buildActivity(ContactServiceActivity.class, contact).setup().get();
        // The layout becomes visible only after the screen's server request answers, hence the
        // wait.
        TestSupport.await(() -> qq.findViewById(R.id.rl_qq_layout).getVisibility() == View.VISIBLE);
        assertEquals("", text(qq, R.id.tv_customer_account1));
        qq.findViewById(R.id.tv_customer_account).performClick();
        assertEquals("未检测到QQ，请先安装QQ哦", ShadowToast.getTextOfLatestToast());
        // Before this install the tap only shows a toast. Afterwards it starts a chat intent whose
        // uin is the contact value 10001.
        PackageInfo qqApp = new PackageInfo();
        qqApp.packageName = "com.tencent.mobileqq";
        shadowOf(qq.getPackageManager()).installPackage(qqApp);
        qq.findViewById(R.id.tv_customer_account).performClick();
        assertTrue(shadowOf(qq).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat?chat_type=crm&uin=10001&"));

        mServer.contacts.clear();
        ContactServiceActivity wechat = Robolectric.buildActivity(ContactServiceActivity.class, contact).setup().get();
        TestSupport.await(() -> wechat.findViewById(R.id.rl_gongzhonghao_layout).getVisibility() == View.VISIBLE);
        wechat.findViewById(R.id.tv_gongzhonghao_name).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    /** Asks for the welfare preview; the page it started within 6 s (not before 5 s), or null. */
    private Intent preview() throws InterruptedException {
        // Polls real time for up to 6 s, running what is due on the main looper each round. A page
        // that appears before 5 s fails the assertion.
        long start = System.currentTimeMillis();
        PayPlugin.getInstance().getWelfarePreviewInfo();
        while (System.currentTimeMillis() - start < 6000) {
            shadowOf(getMainLooper()).idle();
            Intent page = shadowOf(mGame).getNextStartedActivity();
            if (page != null) {
                assertTrue(System.currentTimeMillis() - start >= 5000);
                return page;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void welfarePreviewShowsEachNewPreviewOnce() throws Exception {
        // getWelfarePreviewInfo takes no activity, and preview() looks for the page on mGame,
        // which PayPlugin receives only through this pay call.
        pay(600);
        mServer.previewTitle = "开服福利";
        mServer.previewText = "<b>首充</b>双倍";
        // Blank 40-pixel-wide PNGs of heights 10, 20, 30 and 40, so each cell's image can be
        // identified by its height.
        for (int size = 10; size <= 40; size += 10) {
            File png = File.createTempFile("prize", ".png");
            png.deleteOnExit();
            ImageIO.write(new BufferedImage(40, size, BufferedImage.TYPE_INT_RGB), "png", png);
            mServer.previewImages.add(png.toURI().toString());
        }
        WelfarePreviewActivity page = Robolectric.buildActivity(WelfarePreviewActivity.class, preview()).setup().get();
        assertEquals("开服福利", text(page, R.id.tv_title));
        assertEquals("首充双倍", text(page, R.id.tv_preview_content));
        GridView grid = page.findViewById(R.id.gv_image);
        IntFunction<ImageView> cell = i -> (ImageView) grid.getChildAt(i);
        TestSupport.await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return grid.getChildCount() == 4 && IntStream.range(0, 4).allMatch(i -> cell.apply(i).getDrawable() != null);
        });
        for (int i = 0; i < 4; i++) {
            // Cell i holds the i-th image (i = 2: height 30), yet every cell is as tall as a
            // column is wide. The last check shows the grid is exactly as tall as its content.
            assertEquals(10 * i + 10, cell.apply(i).getDrawable().getIntrinsicHeight());
            assertEquals(grid.getColumnWidth(), cell.apply(i).getHeight());
        }
        assertEquals(cell.apply(3).getBottom(), grid.getHeight());
        page.findViewById(R.id.jh_close).performClick();
        assertTrue(page.isFinishing());

        // The same title and text give the same unique_id, a hash of title plus description, so no
        // page opens. A new title gives a new id and the page shows again. A null title makes the
        // server answer code 0.
        assertNull(preview());
        mServer.previewTitle = "周末福利";
        assertEquals(WelfarePreviewActivity.class.getName(), preview().getComponent().getClassName());
        mServer.previewTitle = null;
        assertNull(preview());
    }
}
