/*
 * Plain int constants used as result and event codes, grouped by the comments above each one. The
 * values repeat across groups, so a code only has meaning together with the context it is reported
 * in.
 */
package com.velvonex.base.callback;

/**
 * The overlaps: 1 is both SUCCESS and ENTER_SERVER, 2 is both CREATE_ROLE and REGISTER_SUCCESS,
 * and 3 is both UPDATE_LEVEL and REGISTER_FAIL. A switch whose case labels mix these groups will
 * not compile because of duplicate labels. PAY_FAIL is 6 and PAY_SUCCESS is 7.
 */
public class StatusCode {

    /**
     * 成功
     */
    public static final int SUCCESS = 1;
    /**
     * 失败
     */
    public static final int FAIL = 0;
    /**
     * 角色信息变更 进入游戏
     */
    public static final int ENTER_SERVER = 1;
    /**
     * 角色信息变更 创建角色
     */
    public static final int CREATE_ROLE = 2;
    /**
     * 角色信息变更 升级
     */
    public static final int UPDATE_LEVEL = 3;
    /**
     * 注册成功
     */
    public static final int REGISTER_SUCCESS = 2;
    /**
     * 注册失败
     */
    public static final int REGISTER_FAIL = 3;
    /**
     * 登录成功
     */
    public static final int LOGIN_SUCCESS = 4;
    /**
     * 登录失败
     */
    public static final int LOGIN_FAIL = 5;

    /**
     * 支付成功
     */
    public static final int PAY_SUCCESS = 7;
    /**
     * 支付失败
     */
    public static final int PAY_FAIL = 6;
    /**
     * 钱包支付成功
     */
    public static final int WALLET_PAY_SUCCESS = 8;

    /**
     * 成人认证成功
     */
    public static final int AUTHENTICATION_OK = 104;

    /**
     * 未知
     */
    public static final int AUTHENTICATION_UNKNOWN = 105;
    /**
     * 未认证
     */
    public static final int AUTHENTICATION_NEVER = 106;
    /**
     * 已认证，已成年
     */
    public static final int ANTI_INDULGENCE_REALIZED = 107;
}
