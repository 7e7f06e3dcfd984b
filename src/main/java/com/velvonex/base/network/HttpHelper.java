/*
 * Builds a JSON body for each server call, posts it on a shared thread pool and delivers a
 * ResponseResult on the main thread. Each public method assembles key/value pairs with params and
 * hands them, with a Url constant and a body parser, to post. post adds the manifest ids and runs
 * request off the main thread. It then turns the reply's code, msg and data into a result and
 * posts the callback to the main looper. The parsers DATA, TEXT and USER, plus one inline parser,
 * decide what type the data takes. Network and JSON failures become a StatusCode.FAIL result
 * instead of an exception, so the callback still runs.
 */
package com.velvonex.base.network;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.fuckbean.DeviceBean;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON to the server's Url constants on a background thread and answers on the main thread.
 * The system property velvonex.server (e.g. http://127.0.0.1:8765), when set, replaces the scheme
 * and host of every Url.
 */
public class HttpHelper {
    /**
     * Read by resolve each time a request runs, so setting or clearing the property affects the
     * next request without a restart.
     */
    public static final String SERVER_PROPERTY = "velvonex.server";
    /**
     * Sent as the device's SDK version by deviceActive.
     */
    public static final String SDK_VERSION = "1.0.0";
    /**
     * Milliseconds, applied separately as the connect timeout and as the read timeout.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Shared by all requests; the cached pool creates threads on demand and reuses idle ones, so
     * concurrent calls do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Turns the whole parsed response body into the callback's data; a JSONException thrown here
     * is caught in post and reported as a FAIL result.
     */
    private interface Parser<T> {
        T parse(JSONObject body) throws JSONException;
    }

    /**
     * Data as an object; null when the body has no data or it is not an object.
     */
    private static final Parser<JSONObject> DATA = body -> body.optJSONObject("data");
    /**
     * Data as a string; an absent data gives the empty string.
     */
    private static final Parser<String> TEXT = body -> body.optString("data");
    /**
     * Returns an empty User rather than null when data is missing.
     */
    private static final Parser<User> USER = body -> {
        JSONObject data = body.optJSONObject("data");
        User user = new User();
        if (data != null) {
            user.setUserId(data.optString("user_id"));
            user.setAuthorizeCode(data.optString("authorize_code"));
            user.setAccount(data.optString("account"));
            user.setPassword(data.optString("password"));
        }
        return user;
    };

    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    /**
     * Adds game_id, channel_id and package_id from the manifest meta-data to the caller's own
     * params object before sending it.
     */
    private static <T> void post(Context context, final String url, final JSONObject params,
                                 final Parser<T> parser, final HttpCallBack<T> callBack) {
        try {
            params.put("game_id", MetaInfo.getGameId(context))
                    .put("channel_id", MetaInfo.getChannelId(context))
                    .put("package_id", MetaInfo.getPackageId(context));
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        // resolve runs inside the task, so the server property is read when the request executes,
        // not when post is called.
        EXECUTOR.execute(() -> {
            ResponseResult<T> result;
            try {
                JSONObject body = new JSONObject(request(resolve(url), params.toString()));
                // A missing code gives 0 and a missing msg the empty string; the parser sees the
                // full body, not just data.
                result = new ResponseResult<>(body.optInt("code"), body.optString("msg"), parser.parse(body));
            } catch (IOException | JSONException e) {
                Log.e("request " + url + " failed: " + e);
                // Network errors, non-200 statuses from request and unparsable replies all become
                // FAIL with the exception's message and null data.
                result = new ResponseResult<>(StatusCode.FAIL, "网络请求失败：" + e.getMessage(), null);
            }
            final ResponseResult<T> finished = result;
            // Posting to the main looper lets callbacks touch views directly.
            new Handler(Looper.getMainLooper()).post(() -> callBack.onFinished(finished));
        });
    }

    /**
     * Sends body as a UTF-8 JSON POST and returns the response text; finally disconnects whether
     * the call succeeds or throws.
     */
    private static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, including other 2xx codes, is thrown as IOException, which post
            // turns into a FAIL result.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // Collects 4 KB chunks until end of stream and decodes all bytes at once, so a
                // multi-byte UTF-8 character split across two chunks still decodes correctly.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Takes alternating keys and values, e.g. params("phone", p, "code", c) gives an object with
     * phone and code; keys must be Strings. In org.json, putting a null value removes the key, so
     * null fields are left out of the request.
     */
    private static JSONObject params(Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        return params;
    }

    /**
     * Tells the server about this device, described by a DeviceBean under its wire names.
     */
    public static void deviceActive(Context context) {
        // Screen size is in physical pixels of the current display metrics.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // getMemoryInfo fills this object; its totalMem is the device's total RAM in bytes.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceBean device = new DeviceBean();
        device.setScreenWidth(String.valueOf(metrics.widthPixels));
        device.setScreenHeight(String.valueOf(metrics.heightPixels));
        device.setOsVer(Build.VERSION.RELEASE);
        device.setOsType("android");
        // The Android id fills deviceId, androidId and the nested android entity alike.
        device.setDeviceId(androidId);
        device.setAndroidId(androidId);
        device.setDeviceName(Build.MODEL);
        device.setCpuModel(Build.HARDWARE);
        device.setCpuAmount(String.valueOf(Runtime.getRuntime().availableProcessors()));
        device.setRamSize(String.valueOf(memoryInfo.totalMem));
        // Total size in bytes of the file system holding the data directory.
        device.setRomSize(String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes()));
        device.setUserAgent(System.getProperty("http.agent"));
        // Flagged as emulator with "1" when the build fingerprint contains "generic", otherwise
        // "0".
        device.setEmulator(Build.FINGERPRINT.contains("generic") ? "1" : "0");
        device.setVelvonexSdkVersion(SDK_VERSION);
        DeviceBean.AndroidEntity android = new DeviceBean.AndroidEntity();
        android.setAndroidId(androidId);
        device.setAndroid(android);
        JSONObject params;
        try {
            // Gson output is reparsed into a JSONObject so post can add the manifest ids; if
            // parsing fails, only those ids are sent.
            params = new JSONObject(new Gson().toJson(device));
        } catch (JSONException e) {
            params = new JSONObject();
        }
        // The result is only logged; no caller is told about it.
        post(context, Url.DEVICE_ACTIVE, params, DATA,
                result -> Log.d("deviceActive " + result.getStatusCode() + " " + result.getMessage()));
    }

    public static void isForceUpdate(Context context, int versionCode, HttpCallBack<JSONObject> callBack) {
        post(context, Url.IS_FORCE_UPDATE, params("version_code", versionCode), DATA, callBack);
    }

    public static void isShowNotice(Context context, HttpCallBack<JSONObject> callBack) {
        post(context, Url.IS_SHOW_NOTICE, params(), DATA, callBack);
    }

    /**
     * Sends nothing but the manifest ids; the new account comes back through USER.
     */
    public static void quickRegister(Context context, HttpCallBack<User> callBack) {
        post(context, Url.QUICK_REGISTER, params(), USER, callBack);
    }

    public static void accountRegister(Context context, User user, HttpCallBack<User> callBack) {
        post(context, Url.ACCOUNT_REGISTER, params("account", user.getAccount(), "password", user.getPassword()), USER, callBack);
    }

    /**
     * Same body as accountRegister, differing only in the Url; both answer a User built by USER.
     */
    public static void accountLogin(Context context, User user, HttpCallBack<User> callBack) {
        post(context, Url.ACCOUNT_LOGIN, params("account", user.getAccount(), "password", user.getPassword()), USER, callBack);
    }

    public static void sendCode(Context context, String phone, HttpCallBack<JSONObject> callBack) {
        post(context, Url.SEND_CODE, params("phone", phone), DATA, callBack);
    }

    public static void phoneLogin(Context context, String phone, String code, HttpCallBack<User> callBack) {
        post(context, Url.LOGIN_PHONE, params("phone", phone, "code", code), USER, callBack);
    }

    /**
     * Exchanges an authorize code for the user id and access token, as a game's server does.
     */
    public static void oauth(Context context, String authorizeCode, HttpCallBack<JSONObject> callBack) {
        post(context, Url.OAUTH, params("authorize_code", authorizeCode), DATA, callBack);
    }

    public static void getUserInfo(Context context, String userId, String accessToken, HttpCallBack<JSONObject> callBack) {
        post(context, Url.GET_USER_INFO, params("user_id", userId, "access_token", accessToken), DATA, callBack);
    }

    public static void certification(Context context, String userId, String accessToken, String realName,
                                     String idNumber, HttpCallBack<JSONObject> callBack) {
        post(context, Url.CERTIFICATION, params("user_id", userId, "access_token", accessToken,
                "real_name", realName, "id_number", idNumber), DATA, callBack);
    }

    public static void getGameTimeHeartbeatRate(Context context, String userId, int age, HttpCallBack<JSONObject> callBack) {
        post(context, Url.GET_HEARTBEAT_RATE, params("user_id", userId, "age", age), DATA, callBack);
    }

    public static void sendHeartBeatInfo(Context context, String userId, int span, HttpCallBack<JSONObject> callBack) {
        post(context, Url.HEARTBEAT_UPLOAD_URL, params("user_id", userId, "span", span), DATA, callBack);
    }

    /**
     * Sends the user's id, token and age, the order's amount and product, and the role id.
     */
    public static void hasPayLimit(Context context, User user, Order order, Role role, HttpCallBack<JSONObject> callBack) {
        post(context, Url.GET_LIMIT_PAY_STATUS, params("user_id", user.getUserId(), "access_token", user.getAccessToken(),
                "age", user.getAge(), "amount", order.getAmount(), "product_name", order.getProductName(),
                "role_id", role.getRoleId()), DATA, callBack);
    }

    /**
     * Answers the server's order id as data; PAY_FAIL when the order is refused,
     * WALLET_PAY_SUCCESS when the wallet paid it.
     */
    public static void sdkOrder(Context context, User user, Role role, Order order, HttpCallBack<String> callBack) {
        post(context, Url.SDK_ORDER, params("user_id", user.getUserId(), "access_token", user.getAccessToken(),
                "order_id", order.getOrderId(), "product_name", order.getProductName(), "amount", order.getAmount(),
                "role_id", role.getRoleId(), "role_name", role.getRoleName(), "server_id", role.getServerId()), TEXT, callBack);
    }

    /**
     * order_id here carries the server-side order id, not the game's own id, and pay_type is
     * always "default".
     */
    public static void paymentOrder(Context context, User user, String velvonexOrderId, HttpCallBack<String> callBack) {
        post(context, Url.PAYMENT_ORDER, params("user_id", user.getUserId(), "access_token", user.getAccessToken(),
                "order_id", velvonexOrderId, "pay_type", "default"), TEXT, callBack);
    }

    public static void getPaidOrder(Context context, String userId, String accessToken, HttpCallBack<JSONArray> callBack) {
        // Inline parser: data as an array, null when absent or not an array.
        post(context, Url.GET_PAID_ORDER, params("user_id", userId, "access_token", accessToken),
                body -> body.optJSONArray("data"), callBack);
    }

    /**
     * Answers the body's "data", whose own "data" holds the preview.
     */
    public static void getWelfarePreview(Context context, String userId, String accessToken, HttpCallBack<JSONObject> callBack) {
        post(context, Url.WELFARE_PREVIEW, params("user_id", userId, "access_token", accessToken), DATA, callBack);
    }

    public static void getCustomerService(Context context, HttpCallBack<JSONObject> callBack) {
        post(context, Url.GET_CUSTOMER_SERVICE, params(), DATA, callBack);
    }

    /**
     * reportEvents and reportRoleInfo share the AGENT_LOG Url: the first sends a batch under
     * events, the second a single role_info event with the role's fields.
     */
    public static void reportEvents(Context context, JSONArray events, HttpCallBack<JSONObject> callBack) {
        post(context, Url.AGENT_LOG, params("events", events), DATA, callBack);
    }

    public static void reportRoleInfo(Context context, String userId, Role role, HttpCallBack<JSONObject> callBack) {
        post(context, Url.AGENT_LOG, params("event", "role_info", "user_id", userId, "role_id", role.getRoleId(),
                "role_name", role.getRoleName(), "role_level", role.getRoleLevel(), "server_id", role.getServerId(),
                "server_name", role.getServerName()), DATA, callBack);
    }
}
