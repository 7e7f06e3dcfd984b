/*
 * VelvonexServerStub: a plain stand-in for the Velvonex SDK's server (sign-in, orders, billing,
 * real-name, analytics and heartbeat hosts), which is not rebuilt. It answers every path that
 * HttpHelper posts to, computes every answer from the request and its in-memory state, serves
 * GET /index.html (the agreement pages), and binds 127.0.0.1 only. Billing always answers
 * "unpaid"; only in-process test code may change that by replacing the public static field
 * `billing`.
 *
 * Command line: java stubs/VelvonexServerStub.java [port] [options]     (default port 8765)
 *   --span N  --minor-minutes M  --latest-version N  --force-update  --update-url URL  --notice TEXT
 *   --trial-seconds N  --contact KEY=VALUE (repeatable)  --wechat NAME
 *   --preview-title T  --preview-text HTML  --preview-images a,b,c
 * In-process: VelvonexServerStub s = VelvonexServerStub.start(0); s.port(); ... s.stop();
 * JDK only: com.sun.net.httpserver plus the small JSON reader/writer at the bottom of this file.
 */
package com.velvonex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

public class VelvonexServerStub {
    /** Billing hook over the velvonex order id. Default: never paid. Only in-process tests may replace it. */
    public static volatile Predicate<String> billing = id -> false;

    // ---- tunables (command-line options) ----
    public volatile int span = 12, minorMinutes = 90, latestVersion = 1, trialSeconds = 60;
    public volatile boolean forceUpdate;
    public volatile String updateUrl = "http://127.0.0.1/app.apk", wechat = "velvonex_service";
    public volatile String notice, previewTitle, previewText; // null = none / default
    public final List<String> previewImages = new CopyOnWriteArrayList<>();
    public final Map<String, String> contacts = Collections.synchronizedMap(new LinkedHashMap<>());

    // ---- state (in memory only) ----
    public final List<Map<String, Object>> deviceActive = new CopyOnWriteArrayList<>(); // newest last
    public final List<Map<String, Object>> analytics = new CopyOnWriteArrayList<>();    // /agent/log bodies
    public final Map<String, Integer> wallet = new ConcurrentHashMap<>();    // user_id -> balance (fen)
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();  // account name -> account
    public final Map<String, Account> users = new ConcurrentHashMap<>();     // user_id -> account
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();   // phone -> last code sent
    public final Map<String, String> authCodes = new ConcurrentHashMap<>();  // authorize_code -> user_id
    public final Map<String, String> tokens = new ConcurrentHashMap<>();     // access_token -> user_id
    public final Map<String, PayOrder> orders = Collections.synchronizedMap(new LinkedHashMap<>()); // velvonex id ->
    public final Map<String, Long> playSeconds = new ConcurrentHashMap<>();  // user_id -> seconds played
    public final Set<String> tipSent = ConcurrentHashMap.newKeySet();        // users warned of remaining time

    public static final class Account {
        public final String name, userId;
        public volatile String password;
        public volatile int age;
        public volatile boolean certified;
        Account(String name, String password, String userId) { this.name = name; this.password = password; this.userId = userId; }
    }

    public static final class PayOrder {
        public final String id, orderId, userId, productName;
        public final int amount;
        public volatile boolean paid;
        PayOrder(String id, String orderId, String userId, String productName, int amount) {
            this.id = id; this.orderId = orderId; this.userId = userId; this.productName = productName; this.amount = amount;
        }
    }

    private static final SecureRandom RND = new SecureRandom();
    private int nextUserId = 100001, nextOrder = 1;
    private HttpServer server;
    private ExecutorService pool;

    public static VelvonexServerStub start(int port) throws IOException {
        VelvonexServerStub s = new VelvonexServerStub();
        s.listen(port);
        return s;
    }

    /** Binds 127.0.0.1:port (0 = a free port) and starts serving. */
    public synchronized void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::exchange);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public synchronized void stop() {
        if (server != null) { server.stop(0); pool.shutdownNow(); server = null; }
    }

    /** The hash-routed agreement page (Url.BASE_H5): its script shows the routed section. */
    static final String AGREEMENT_PAGE = """
            <!DOCTYPE html><html><head><meta charset="utf-8"><title>协议</title></head><body>
            <section id="user_agreement"><h1>用户协议</h1><p>本服务为测试替身。使用本游戏即表示你同意遵守游戏规则，不得利用漏洞或外挂，账号仅限本人使用。</p></section>
            <section id="secret_agree"><h1>隐私协议</h1><p>本服务为测试替身。我们只收集登录、支付和实名认证所需的信息，仅保存在本机内存中，不向第三方提供。</p></section>
            <script>var route = location.hash.split('?')[0].substring(2);
            if (document.getElementById(route)) for (var s of document.querySelectorAll('section')) s.hidden = s.id != route;</script>
            </body></html>
            """;

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("GET".equals(ex.getRequestMethod()) && "/index.html".equals(path)) {
            send(ex, "text/html; charset=utf-8", AGREEMENT_PAGE.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object q = body.isBlank() ? new LinkedHashMap<String, Object>() : Json.parse(body);
            if (!"POST".equals(ex.getRequestMethod())) reply = r(0, "unknown path", null);
            else if (!(q instanceof Map)) reply = r(0, "请求格式错误", null);
            else {
                @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) q;
                synchronized (this) { reply = answer(path, m); }
            }
        } catch (RuntimeException e) {
            reply = r(0, "请求格式错误: " + e.getMessage(), null);
        }
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + path + " -> code " + reply.get("code"));
        send(ex, "application/json; charset=utf-8", out);
    }

    private static void send(HttpExchange ex, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Map<String, Object> answer(String path, Map<String, Object> q) {
        return switch (path) {
            case "/deviceActive" -> { deviceActive.add(q); yield r(1, "成功", null); }
            case "/agent/log" -> { analytics.add(q); yield r(1, "成功", null); }
            case "/quickRegister" -> quickRegister();
            case "/accountRegister" -> accountRegister(str(q, "account"), str(q, "password"));
            case "/accountLogin" -> accountLogin(str(q, "account"), str(q, "password"));
            case "/sendCode" -> sendCode(str(q, "phone"));
            case "/phoneLogin" -> phoneLogin(str(q, "phone"), str(q, "code"));
            case "/oauth" -> oauth(str(q, "authorize_code"));
            case "/getUserInfo" -> getUserInfo(q);
            case "/certification" -> certification(q);
            case "/isForceUpdate" -> isForceUpdate(num(q, "version_code"));
            case "/isShowNotice" -> notice == null || notice.isEmpty() ? r(1, "成功", map("is_show", false))
                    : r(1, "成功", map("is_show", true, "title", "公告", "content", notice));
            case "/getReportInfo" -> {
                long age = num(q, "age");
                yield r(1, "成功", map("status", age > 0 && age < 18 ? 1 : 0, "span", span));
            }
            case "/init" -> heartbeat(str(q, "user_id"), num(q, "span"));
            case "/getLimitPayStatus" -> limitPay(num(q, "age"), num(q, "amount"));
            case "/sdkOrder" -> sdkOrder(q);
            case "/paymentOrder" -> paymentOrder(str(q, "order_id"));
            case "/getPaidOrder" -> getPaidOrder(str(q, "user_id"));
            case "/forenotice" -> forenotice();
            case "/getCustomerService" -> customerService();
            default -> r(0, "unknown path", null);
        };
    }

    // ---- accounts and sign-in ----
    private Map<String, Object> quickRegister() {
        String name;
        do name = String.format("vx%06d", RND.nextInt(1_000_000)); while (accounts.containsKey(name));
        StringBuilder pw = new StringBuilder();
        for (int k = 0; k < 8; k++) pw.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(RND.nextInt(32)));
        return registered(create(name, pw.toString()));
    }

    private Map<String, Object> accountRegister(String name, String pw) {
        if (name.isEmpty() || pw.isEmpty()) return r(3, "账号或密码不能为空", null);
        if (accounts.containsKey(name)) return r(3, "账号已存在", null);
        return registered(create(name, pw));
    }

    private Account create(String name, String pw) {
        Account a = new Account(name, pw, String.valueOf(nextUserId++));
        accounts.put(name, a);
        users.put(a.userId, a);
        return a;
    }

    private static Map<String, Object> registered(Account a) {
        return r(2, "注册成功", map("account", a.name, "password", a.password));
    }

    private Map<String, Object> accountLogin(String name, String pw) {
        if (name.isEmpty() || pw.isEmpty()) return r(5, "账号或密码不能为空", null);
        Account a = accounts.get(name);
        if (a == null || !pw.equals(a.password)) return r(5, "账号或密码错误", null);
        return loggedIn(a);
    }

    private Map<String, Object> loggedIn(Account a) {
        String code = newSecret();
        authCodes.put(code, a.userId);
        return r(4, "登录成功", map("user_id", a.userId, "authorize_code", code));
    }

    private Map<String, Object> sendCode(String phone) {
        if (!phone.matches("\\d{11}")) return r(0, "手机号格式错误", null);
        String code = String.format("%06d", RND.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return r(1, "验证码已发送", null);
    }

    private Map<String, Object> phoneLogin(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return r(5, "验证码错误", null);
        smsCodes.remove(phone);
        Account a = accounts.get(phone);
        return loggedIn(a != null ? a : create(phone, newSecret()));
    }

    private Map<String, Object> oauth(String code) {
        String uid = authCodes.remove(code);
        if (uid == null) return r(0, "授权码无效", null);
        String token = newSecret();
        tokens.put(token, uid);
        return r(1, "成功", map("user_id", uid, "access_token", token));
    }

    /** The account whose user_id the request's access_token was issued for, else null. */
    private Account authed(Map<String, Object> q) {
        String uid = str(q, "user_id");
        return uid.equals(tokens.get(str(q, "access_token"))) ? users.get(uid) : null;
    }

    private Map<String, Object> getUserInfo(Map<String, Object> q) {
        Account a = authed(q);
        if (a == null) return r(0, "token无效", null);
        return r(1, "成功", map("age", a.certified ? a.age : 0, "is_certified", a.certified, "trial_time", trialSeconds));
    }

    private Map<String, Object> certification(Map<String, Object> q) {
        Account a = authed(q);
        if (a == null) return r(0, "token无效", null);
        if (str(q, "real_name").isBlank()) return r(0, "姓名不能为空", null);
        int age = ageFromId(str(q, "id_number"));
        if (age < 0) return r(0, "身份证号格式错误", null);
        a.age = age;
        a.certified = true;
        return r(1, "认证成功", map("age", age));
    }

    // ---- update, notice, heartbeat, limits ----
    private Map<String, Object> isForceUpdate(long versionCode) {
        int latest = latestVersion;
        if (versionCode >= latest) return r(1, "成功", map("is_update", false));
        return r(1, "成功", map("is_update", true, "is_force", forceUpdate, "url", updateUrl, "content", "发现新版本 " + latest));
    }

    private Map<String, Object> heartbeat(String uid, long spanUnits) {
        long played = playSeconds.merge(uid, spanUnits * 5, Long::sum);
        long limit = minorMinutes * 60L, remaining = limit - played;
        if (played >= limit) return r(1, "成功", map("status", 3, "title", "防沉迷提示", "toast", "今日游戏时间已用完，请退出游戏"));
        if (remaining <= 300 && tipSent.add(uid))
            return r(1, "成功", map("status", 2, "title", "防沉迷提示", "toast", "今日剩余游戏时间 " + (remaining + 59) / 60 + " 分钟"));
        return r(1, "成功", map("status", 1, "title", "", "toast", ""));
    }

    private static Map<String, Object> limitPay(long age, long amount) {
        String rule = null;
        if (age > 0 && age < 8) rule = "未满8周岁的用户不能充值";
        else if (age >= 8 && age < 16 && amount > 5000) rule = "8至16周岁用户单次充值不能超过50元";
        else if (age >= 16 && age < 18 && amount > 10000) rule = "16至18周岁用户单次充值不能超过100元";
        return rule == null ? r(1, "成功", map("status", 1)) : r(1, "成功", map("status", 2, "title", "支付限制", "toast", rule));
    }

    // ---- orders and billing ----
    private Map<String, Object> sdkOrder(Map<String, Object> q) {
        Account a = authed(q);
        if (a == null) return r(6, "token无效", null);
        String product = str(q, "product_name");
        long amount = num(q, "amount");
        if (product.isEmpty()) return r(6, "商品名称不能为空", null);
        if (amount <= 0 || amount > Integer.MAX_VALUE) return r(6, "订单金额错误", null);
        PayOrder o = new PayOrder("VX" + nextOrder++, str(q, "order_id"), a.userId, product, (int) amount);
        orders.put(o.id, o);
        int balance = wallet.getOrDefault(a.userId, 0);
        if (balance < amount) return r(1, "下单成功", o.id);
        wallet.put(a.userId, balance - o.amount);
        o.paid = true;
        return r(8, "已使用钱包余额支付", o.id);
    }

    private Map<String, Object> paymentOrder(String id) {
        PayOrder o = orders.get(id);
        if (o == null) return r(6, "订单不存在", null);
        if (!o.paid && !billing.test(o.id)) return r(6, "支付未完成", null);
        o.paid = true;
        return r(7, "支付成功", o.id);
    }

    private Map<String, Object> getPaidOrder(String uid) {
        List<Object> list = new ArrayList<>();
        synchronized (orders) {
            for (PayOrder o : orders.values())
                if (o.paid && o.userId.equals(uid))
                    list.add(map("order_id", o.orderId, "velvonex_order_id", o.id, "product_name", o.productName, "amount", o.amount));
        }
        return r(1, "成功", list);
    }

    // ---- preview and customer service ----
    private Map<String, Object> forenotice() {
        String title = previewTitle;
        if (title == null || title.isEmpty()) return r(0, "暂无预告", null);
        String desc = previewText != null ? previewText : "<b>" + title + "</b>";
        return r(1, "成功", map("data", map("unique_id", (title + desc).hashCode(), "title", title,
                "description", desc, "images", new ArrayList<>(previewImages))));
    }

    private Map<String, Object> customerService() {
        List<Object> list = new ArrayList<>();
        synchronized (contacts) { contacts.forEach((k, v) -> list.add(map("key", k, "value", v))); }
        return r(1, "成功", map("contact_info", list, "wechat", wechat));
    }

    // ---- helpers ----
    private static final int[] W = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private static char checkChar(String first17) {
        int sum = 0;
        for (int k = 0; k < 17; k++) sum += (first17.charAt(k) - '0') * W[k];
        return "10X98765432".charAt(sum % 11);
    }

    /** Age in whole years as of today for a valid 18-char Chinese ID number, else -1. */
    public static int ageFromId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]") || Character.toUpperCase(id.charAt(17)) != checkChar(id)) return -1;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), YMD), today = LocalDate.now();
            return birth.isAfter(today) ? -1 : Period.between(birth, today).getYears();
        } catch (DateTimeException e) {
            return -1;
        }
    }

    /** For tests: a valid ID number for the birth date yyyyMMdd. */
    public static String idNumber(String yyyyMMdd) {
        String first17 = "110101" + yyyyMMdd + "001";
        return first17 + checkChar(first17);
    }

    private static String newSecret() {
        return Long.toHexString(RND.nextLong() | Long.MIN_VALUE) + Long.toHexString(RND.nextLong() | Long.MIN_VALUE);
    }

    private static String str(Map<String, Object> q, String key) {
        Object v = q.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static long num(Map<String, Object> q, String key) {
        Object v = q.get(key);
        if (v instanceof Number n) return n.longValue();
        try { return v == null ? 0 : (long) Double.parseDouble(v.toString().trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    private static Map<String, Object> r(int code, String msg, Object data) {
        Map<String, Object> m = map("code", code, "msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    /** Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long or Double. */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        public static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != p.s.length()) throw p.err();
            return v;
        }

        private Object value() {
            ws();
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do { ws(); String k = string(); expect(':'); m.put(k, value()); } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (i < s.length() && s.charAt(i) == '"') return string();
            for (Object lit : new Object[]{true, false, null})
                if (s.startsWith(String.valueOf(lit), i)) { i += String.valueOf(lit).length(); return lit; }
            // Numbers are scanned as any run of sign, digit, dot and exponent characters, so this
            // reader takes forms that JSON's number grammar rejects: +5 gives the Double 5.0 and
            // 007 gives the Long 7. A run that Double.valueOf cannot read, such as 1-2, throws
            // NumberFormatException rather than err(), and exchange catches either one as a
            // RuntimeException.
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw err();
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw err();
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                // JSON requires control characters inside a string to be escaped, but this reader
                // keeps a raw tab or line break as it stands.
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw err();
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> {
                        if (i + 4 > s.length()) throw err();
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> b.append(e); // \" \\ \/
                }
            }
        }

        /**
         * Character.isWhitespace also skips characters such as vertical tab and form feed, where
         * JSON allows only space, tab, line feed and carriage return between tokens.
         */
        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private boolean eat(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private void expect(char c) { if (!eat(c)) throw err(); }
        private IllegalArgumentException err() { return new IllegalArgumentException("bad JSON at " + i); }

        public static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null || v instanceof Number || v instanceof Boolean) b.append(v);
            else if (v instanceof Map<?, ?> m) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                m.forEach((k, x) -> j.add(write(String.valueOf(k)) + ":" + write(x)));
                b.append(j);
            } else if (v instanceof Collection<?> c) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                c.forEach(x -> j.add(write(x)));
                b.append(j);
            } else {
                b.append('"');
                for (char c : v.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }

    public static void main(String[] args) throws IOException {
        VelvonexServerStub s = new VelvonexServerStub();
        int port = 8765, k = 0;
        if (args.length > 0 && args[0].matches("\\d+")) port = Integer.parseInt(args[k++]);
        for (; k < args.length; k++) {
            String opt = args[k];
            if (opt.equals("--force-update")) { s.forceUpdate = true; continue; }
            if (k + 1 >= args.length) throw new IllegalArgumentException("missing value for " + opt);
            String v = args[++k];
            switch (opt) {
                case "--span" -> s.span = Integer.parseInt(v);
                case "--minor-minutes" -> s.minorMinutes = Integer.parseInt(v);
                case "--latest-version" -> s.latestVersion = Integer.parseInt(v);
                case "--trial-seconds" -> s.trialSeconds = Integer.parseInt(v);
                case "--update-url" -> s.updateUrl = v;
                case "--notice" -> s.notice = v;
                case "--wechat" -> s.wechat = v;
                case "--preview-title" -> s.previewTitle = v;
                case "--preview-text" -> s.previewText = v;
                case "--preview-images" -> { for (String img : v.split(",")) if (!img.isBlank()) s.previewImages.add(img.trim()); }
                case "--contact" -> {
                    int eq = v.indexOf('=');
                    if (eq <= 0) throw new IllegalArgumentException("--contact wants KEY=VALUE, got " + v);
                    s.contacts.put(v.substring(0, eq), v.substring(eq + 1));
                }
                default -> throw new IllegalArgumentException("unknown option " + opt);
            }
        }
        s.listen(port);
        System.out.println("VelvonexServerStub on http://127.0.0.1:" + s.port() + " (billing always unpaid)");
    }
}
