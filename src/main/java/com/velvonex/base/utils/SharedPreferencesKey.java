/*
 * Defines the string keys under which login, consent, account-switch and update-download state is
 * saved in and read from shared preferences; each key's value is the same as its constant name.
 */
package com.velvonex.base.utils;

/**
 * Holds only constants and never touches storage itself, so changing a value would stop lookups
 * from finding data already saved under the old key.
 */
public class SharedPreferencesKey {

    //是否自动登录
    public static final String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";
    //是否首次登录游戏
    public static final String IS_FIRST_LOGIN = "IS_FIRST_LOGIN";
    //是否同意隐私政策
    public static final String IS_PRIVACY_AGREED = "IS_PRIVACY_AGREED";
    //是否同意渠道隐私政策
    public static final String IS_CHANNEL_PRIVACY_AGREED = "IS_CHANNEL_PRIVACY_AGREED";
    //记录登录失败次数
    public static final String LOGIN_FAIL_COUNT = "LOGIN_FAIL_COUNT";
    //是否展示了用户协议
    public static final String SHOW_USER_PROTOCOL = "SHOW_USER_PROTOCOL";
    //是否点击了登录页面的切换账号
    public static final String IS_SWITCH_ACCOUNT = "IS_SWITCH_ACCOUNT";
    //更新下载的id
    public static final String UPDATE_DOWNLOAD_ID = "UPDATE_DOWNLOAD_ID";
    //是否提示隐藏通知栏下载进度，只提示一次
    public static final String SOFT_UPDATE_NOTIFY = "SOFT_UPDATE_NOTIFY";
}
