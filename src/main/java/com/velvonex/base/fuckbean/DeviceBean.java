/*
 * Carries device and environment details as strings for Gson. Each @SerializedName maps a field to
 * a snake_case JSON key, and a nested AndroidEntity holds identifiers under the key "android".
 * Values are stored exactly as set: nothing here reads the device, converts units or checks
 * formats. Several identifiers appear twice, once at the top level and once inside AndroidEntity,
 * as separate fields that must be filled separately. toString is written by hand and is unrelated
 * to the JSON form.
 */
package com.velvonex.base.fuckbean;

import com.google.gson.annotations.SerializedName;

public class DeviceBean {

    /**
     * Screen sizes, CPU count and memory sizes are all Strings, so whatever text the caller sets,
     * such as "1080", is sent as a JSON string rather than a number.
     */
    @SerializedName("screen_width")
    private String screenWidth;
    @SerializedName("os_ver")
    private String osVer;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("cpu_amount")
    private String cpuAmount;
    @SerializedName("net_type")
    private String netType;
    private String imsi;
    /**
     * The JSON key is_simulator maps onto a field named emulator. Keep the annotation when
     * renaming, because without it Gson would emit the Java name instead.
     */
    @SerializedName("is_simulator")
    private String emulator;
    /**
     * Serialized as a nested object. Gson's default settings skip null fields, so if this is left
     * null the "android" key is left out entirely, and the same holds for any unset String here.
     */
    @SerializedName("android")
    private AndroidEntity android;
    @SerializedName("ram_size")
    private String ramSize;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("screen_height")
    private String screenHeight;
    @SerializedName("cpu_model")
    private String cpuModel;
    @SerializedName("os_type")
    private String osType;
    @SerializedName("velvonex_sdk_version")
    private String velvonexSdkVersion;
    @SerializedName("rom_size")
    private String romSize;
    @SerializedName("user_agent")
    private String userAgent;
    @SerializedName("device_mac")
    private String deviceMac;
    @SerializedName("device_uuid")
    private String deviceUuid;
    /**
     * These three keys also exist inside AndroidEntity. For example, setAndroidId here does not
     * touch android's own androidId, so a caller that wants both places filled must set each one.
     */
    @SerializedName("android_id")
    private String androidId;
    @SerializedName("android_imei")
    private String androidImei;
    @SerializedName("android_imsi")
    private String androidImsi;

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidImei() {
        return androidImei;
    }

    public void setAndroidImei(String androidImei) {
        this.androidImei = androidImei;
    }

    public String getAndroidImsi() {
        return androidImsi;
    }

    public void setAndroidImsi(String androidImsi) {
        this.androidImsi = androidImsi;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCpuAmount() {
        return cpuAmount;
    }

    public void setCpuAmount(String cpuAmount) {
        this.cpuAmount = cpuAmount;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public AndroidEntity getAndroid() {
        return android;
    }

    public void setAndroid(AndroidEntity android) {
        this.android = android;
    }

    public String getRamSize() {
        return ramSize;
    }

    public void setRamSize(String ramSize) {
        this.ramSize = ramSize;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getVelvonexSdkVersion() {
        return velvonexSdkVersion;
    }

    public void setVelvonexSdkVersion(String velvonexSdkVersion) {
        this.velvonexSdkVersion = velvonexSdkVersion;
    }

    public String getRomSize() {
        return romSize;
    }

    public void setRomSize(String romSize) {
        this.romSize = romSize;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getEmulator() {
        return emulator;
    }

    public void setEmulator(String emulator) {
        this.emulator = emulator;
    }

    /**
     * A nested identifiers object with its own android_imei, android_imsi and android_id, plus
     * android_oaid, android_vaid and android_aaid. Like the outer class it only stores strings.
     */
    public static class AndroidEntity {

        @SerializedName("android_imei")
        private String androidImei;
        @SerializedName("android_imsi")
        private String androidImsi;
        @SerializedName("android_id")
        private String androidId;
        @SerializedName("android_oaid")
        private String androidOaid;
        @SerializedName("android_vaid")
        private String androidVaid;
        @SerializedName("android_aaid")
        private String androidAaid;

        public String getAndroidOaid() {
            return androidOaid;
        }

        public void setAndroidOaid(String androidOaid) {
            this.androidOaid = androidOaid;
        }

        public String getAndroidVaid() {
            return androidVaid;
        }

        public void setAndroidVaid(String androidVaid) {
            this.androidVaid = androidVaid;
        }

        public String getAndroidAaid() {
            return androidAaid;
        }

        public void setAndroidAaid(String androidAaid) {
            this.androidAaid = androidAaid;
        }


        public String getAndroidImsi() {
            return androidImsi;
        }

        public void setAndroidImsi(String androidImsi) {
            this.androidImsi = androidImsi;
        }

        public String getAndroidImei() {
            return androidImei;
        }

        public void setAndroidImei(String androidImei) {
            this.androidImei = androidImei;
        }

        public String getAndroidId() {
            return androidId;
        }

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }
    }

    /**
     * Lists every top-level field and quotes each string except emulator. The android value is
     * appended through AndroidEntity's toString, which that class does not override, so it prints
     * the class name and a hash rather than the nested values.
     */
    @Override
    public String toString() {
        // String concatenation turns a null field into the word null. For example, an unset osVer
        // prints as osVer='null', which looks the same as an osVer holding the text "null".
        return "DeviceBean{" +
                "screenWidth='" + screenWidth + '\'' +
                ", osVer='" + osVer + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", cpuAmount='" + cpuAmount + '\'' +
                ", netType='" + netType + '\'' +
                ", imsi='" + imsi + '\'' +
                ", emulator=" + emulator +
                ", android=" + android +
                ", ramSize='" + ramSize + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", screenHeight='" + screenHeight + '\'' +
                ", cpuModel='" + cpuModel + '\'' +
                ", osType='" + osType + '\'' +
                ", velvonexSdkVersion='" + velvonexSdkVersion + '\'' +
                ", romSize='" + romSize + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceUuid='" + deviceUuid + '\'' +
                ", androidId='" + androidId + '\'' +
                ", androidImei='" + androidImei + '\'' +
                ", androidImsi='" + androidImsi + '\'' +
                '}';
    }
}
