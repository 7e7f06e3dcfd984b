/*
 * Holds several on/off flags and one integer setting as a plain mutable bean, read and written
 * through paired getters and setters with no validation. toString turns the current values into
 * JSON through Gson.
 */
package com.velvonex.base.bean;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

public class PackageParams {
    /**
     * 隐私政策开关（true：开， false：关）
     */
    private boolean privacyPolicySwitch;
    /**
     * 隐私政策渠道开关（true：开，false：关）
     */
    private boolean channelPrivacyPolicySwitch;

    /**
     * Like the other flags, this reads false until it is set. No setter links it to
     * forceCertification, so the two flags change independently.
     */
    private boolean certificationRegister;
    /**
     * 是否强制实名认证
     */
    private boolean forceCertification;

    /**
     * Has no range check: it reads 0 until setOrderPollingTime is called, and any value given,
     * negative included, is kept as is.
     */
    private int orderPollingTime;

    /**
     * 用户政策协议开关（true：开，false：关）
     */
    private boolean userPolicySwitch;

    public boolean isPrivacyPolicySwitch() {
        return privacyPolicySwitch;
    }

    public void setPrivacyPolicySwitch(boolean privacyPolicySwitch) {
        this.privacyPolicySwitch = privacyPolicySwitch;
    }

    public boolean isCertificationRegister() {
        return certificationRegister;
    }

    public void setCertificationRegister(boolean certificationRegister) {
        this.certificationRegister = certificationRegister;
    }

    public boolean isForceCertification() {
        return forceCertification;
    }

    public void setForceCertification(boolean forceCertification) {
        this.forceCertification = forceCertification;
    }

    public int getOrderPollingTime() {
        return orderPollingTime;
    }

    public void setOrderPollingTime(int orderPollingTime) {
        this.orderPollingTime = orderPollingTime;
    }

    public boolean isUserPolicySwitch() {
        return userPolicySwitch;
    }

    public void setUserPolicySwitch(boolean userPolicySwitch) {
        this.userPolicySwitch = userPolicySwitch;
    }

    public boolean isChannelPrivacyPolicySwitch() {
        return channelPrivacyPolicySwitch;
    }

    public void setChannelPrivacyPolicySwitch(boolean channelPrivacyPolicySwitch) {
        this.channelPrivacyPolicySwitch = channelPrivacyPolicySwitch;
    }

    @NonNull
    @Override
    public String toString() {
        // Gson reflects over the fields, so the JSON keys are the declared field names, and
        // renaming a field changes this text. A fresh object shows every flag as false and
        // orderPollingTime as 0.
        return new Gson().toJson(this);
    }
}
