/*
 * Mutable bean of app and device identifiers. Each field is a String with a plain getter and
 * setter, nothing is validated, and unset fields stay null.
 */
package com.lanvoro.voice.lib.model;

/**
 * 首次登录时上报的设备信息
 */
public class VoiceInfo {

    /**
     * userId and appId are plain copies; nothing here reads AppConfig, so whoever fills this
     * object must supply them.
     */
    private String userId;
    private String appId;
    private String sdkId;
    /**
     * sdkVersion is a String here, unlike the int sdkVersion in ReportRequestParams, so copying
     * between the two needs a conversion.
     */
    private String sdkVersion;
    /**
     * osVer and osCode are separate free-form strings; no format is checked and setting one does
     * not fill the other.
     */
    private String osVer;
    private String osCode;
    /**
     * factory, brand, model and deviceName are independent fields; none is derived from another.
     */
    private String factory;
    private String brand;
    private String model;
    private String androidId;
    private String deviceName;
    /**
     * imei1 and imei2 are separate slots, so a device that supplies only one identifier leaves
     * imei2 null.
     */
    private String imei1;
    private String imei2;
    /**
     * androidId, oaid and uuid are independent identifiers; setting one does not fill the others.
     */
    private String oaid;
    private String uuid;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSdkId() {
        return sdkId;
    }

    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getOsCode() {
        return osCode;
    }

    public void setOsCode(String osCode) {
        this.osCode = osCode;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getImei1() {
        return imei1;
    }

    public void setImei1(String imei1) {
        this.imei1 = imei1;
    }

    public String getImei2() {
        return imei2;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
