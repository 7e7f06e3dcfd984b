package com.velvonex.base.bean;

/**
 * The user that the game hands back in onLoginResponse, after its server verified the authorize
 * code.
 */
public class UserInfo {
    private String userId = "";
    private String accessToken = "";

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

    @Override
    public String toString() {
        return "UserInfo{userId='" + userId + "', accessToken='" + accessToken + "'}";
    }
}
