/*
 * Carries one authorize code string through a plain getter and setter.
 */
package com.velvonex.base.bean;

public class LoginInfo {
    private String authorizeCode;

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }
}
