/*
 * Holds an SDK account: its ids and credentials from login, plus an age for limit checks.
 * HttpHelper's USER parser fills userId, authorizeCode, account and password from the server's
 * data. That parser does not set accessToken or age, which come from the setters. hasPayLimit and
 * sdkOrder read userId and accessToken, while accountRegister and accountLogin send account and
 * password.
 */
package com.velvonex.base.bean;

/**
 * An account of the SDK's own login, as the login screens and the server know it.
 */
public class User {
    private String userId;
    private String accessToken;
    private String authorizeCode;
    private int age;
    private String account;
    private String password;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
