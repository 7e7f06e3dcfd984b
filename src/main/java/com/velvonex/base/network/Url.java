/*
 * Holds, as string constants, the addresses of the server endpoints and web pages the SDK uses.
 * Most share one host, and the page addresses are built by appending a route to BASE_H5. The page
 * addresses are format templates whose %s placeholders the caller fills in order before use. Every
 * value, the concatenated ones included, is a compile-time constant that Java inlines into each
 * class reading it, so another class sees a change here only after it is recompiled.
 */
package com.velvonex.base.network;

/**
 * Endpoint table. Constants without a modifier are visible only inside com.velvonex.base.network.
 * The public ones are read from other packages, so renaming them affects callers outside this
 * package.
 */
public class Url  {
    /**
     * Each endpoint is a full absolute address rather than a path under a shared base, so moving
     * the server means editing every string.
     */
    static final String VERIFY_CODE = "https://sdk-server.example/verifyCode";
    static final String ACCOUNT_REGISTER = "https://sdk-server.example/accountRegister";
    static final String ACCOUNT_LOGIN = "https://sdk-server.example/accountLogin";
    static final String IS_FORCE_UPDATE = "https://sdk-server.example/isForceUpdate";
    static final String IS_SHOW_NOTICE = "https://sdk-server.example/isShowNotice";
    //自动登录
    static final String AUTO_LOGIN = "https://sdk-server.example/autoLogin";
    //获取验证码
    static final String SEND_CODE = "https://sdk-server.example/sendCode";

    /**
     * This path stands apart from SEND_CODE, and both remain defined. Which one is requested
     * depends on the code that reads them.
     */
    static final String SEND_CODE_V2 = "https://sdk-server.example/sendCodeV2";
    //修改密码
    static final String CHANGE_PASSWORD = "https://sdk-server.example/changePassword";
    //重置密码
    static final String RESET_PASSWORD = "https://sdk-server.example/resetPassword";
    //修改手机号
    static final String CHANGE_PHONE = "https://sdk-server.example/changePhone";
    //手机号登录
    static final String LOGIN_PHONE = "https://sdk-server.example/phoneLogin";


    //绑定手机号
    static final String BIND_PHONE = "https://sdk-server.example/bindPhone";
    //实名认证
    static final String CERTIFICATION = "https://sdk-server.example/certification";

    static final String FORGET_PASSWORD = "https://sdk-server.example/forgetPassword";
    //快速注册
    static final String QUICK_REGISTER = "https://sdk-server.example/quickRegister";
    static final String DEVICE_ACTIVE = "https://sdk-server.example/deviceActive";
    static final String SDK_ORDER = "https://sdk-server.example/sdkOrder";
    static final String OAUTH = "https://sdk-server.example/oauth";
    //订单
    static final String ORDER = "https://sdk-server.example/order";
    static final String GET_USER_INFO = "https://sdk-server.example/getUserInfo";
    static final String GET_GAME_INFO = "https://sdk-server.example/getGameInfo";
    static final String GET_CUSTOMER_SERVICE = "https://sdk-server.example/getCustomerService";

    static final String PAYMENT_ORDER = "https://sdk-server.example/paymentOrder";
    //获取已支付订单
    static final String GET_PAID_ORDER = "https://sdk-server.example/getPaidOrder";

    static final String PAY_TYPE_LIST = "https://sdk-server.example/payTypeList";

    static final String GET_LIMIT_PAY_STATUS = "https://sdk-server.example/getLimitPayStatus";

    /**
     * The addresses from here to GET_CASH carry a redPacket segment between the host and the
     * action name.
     */
    static final String GET_LEVEL_PRIZE = "https://sdk-server.example//redPacket/getLevelPrize";

    static final String GET_RED_PACKET_ACTIVITY_INFO_V2 = "https://sdk-server.example//redPacket/getInfoV2";

    static final String GET_RED_PACKET_GET_RECORD = "https://sdk-server.example//redPacket/getRecord";

    static final String JOIN_RED_PACKET_ACTIVITY = "https://sdk-server.example//redPacket/add";

    static final String GET_ALL_RED_PACKET_RECORD = "https://sdk-server.example//redPacket/getAllRecord";

    static final String GET_CASH = "https://sdk-server.example//redPacket/withdraw";
    /**
     * 获取支付额外参数
     */
    public static final String GET_PAY_EXTRA = "https://sdk-server.example//getPayExtra";

    static final String GET_VELVONEX_PARAMS = "https://sdk-server.example/getVelvonexParams";
    //获取悬浮窗菜单数据
    static final String GET_FLOAT_MENU_ITEMS = "https://sdk-server.example/getItems";
    /**
     * This rate lookup goes to the main host, while the heartbeat upload defined next and
     * AGENT_LOG point at two other hosts, so those must be updated on their own when hosts change.
     */
    static final String GET_HEARTBEAT_RATE = "https://sdk-server.example/getReportInfo";
    //心跳上报
    static final String HEARTBEAT_UPLOAD_URL = "https://mkt-anti-indulgence.example/init";

    /**
     * 上报链接
     */
    public static final String AGENT_LOG = "https://analysis-mkt.example/agent/log";

    static final String WELFARE_PREVIEW = "https://sdk-server.example/forenotice";

    /**
     * This is public, like GET_PAY_EXTRA, AGENT_LOG and the page templates below, so code in other
     * packages can read it.
     */
    public static final String GET_USER_REGSTATUS = "https://sdk-server.example//getUserRegStatus";

    /**
     * Ends in "#/", so each route appended after it, query string included, sits in the URL
     * fragment: the browser does not send it to the server, and the page's script reads it
     * instead. For example, String.format(USER_PROTOCOL, true) gives BASE_H5 followed by
     * user_agreement?hasLogo=true. The two hainan templates take four arguments in the order
     * game_id, channel_id, package_id, request_time.
     */
    public static final String BASE_H5 = "https://sdk-server.example/index.html#/";
    /**
     * 隐私协议
     */
    public static final String PRIVACY_PROTOCOL = BASE_H5 + "secret_agree?hasLogo=%s";
    /**
     * 隐私协议
     */
    public static final String BASE_SECRET_AGREE = BASE_H5 + "secret_agree?hasLogo=%s";
    /**
     * 用户协议
     */
    public static final String USER_PROTOCOL = BASE_H5 + "user_agreement?hasLogo=%s";

    /**
     * VIVO 隐私协议
     */
    public static final String VIVO_PRIVACY_PROTOCOL = BASE_H5 +
            "secret_agree_hainan?game_id=%s&channel_id=%s&package_id=%s&request_time=%s";
    /**
     * VIVO用户协议
     */
    public static final String VIVO_USER_PROTOCOL = BASE_H5 +
            "user_agreement_hainan?game_id=%s&channel_id=%s&package_id=%s&request_time=%s";
}
