/*
 * Carries the fields of the app registration report; each field is public and also has its own
 * getter and setter.
 */
package com.lanvoro.voice.lib.report;

/**
 * Value holder filled by ReportRequestBuilder. ReportJson reads it only through getters.
 */
public class ReportRequestParams {

    /**
     * Filled from UUIDGenerator by ReportRequestBuilder.
     */
    public String uuid;//手机唯一ID
    public String appId;//APP ID
    public String sdkId;
    /**
     * Kept as a string, so ReportJson writes "1" in quotes.
     */
    public String osType;// 1 android
    public String packageName;//包名
    /**
     * An int, so it is written to JSON as a number, and stays 0 if setSdkVersion is never called.
     */
    public int sdkVersion;//501
    public String sdkEngine;//引擎  cocos
    /**
     * Empty when the package version lookup fails.
     */
    public String appVersion;//应用版本号
    public String osVersion;//手机android 版本

    public String getAppId() {
        return appId;
    }
    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public String getAppVersion() {
        return appVersion;
    }
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    public String getOsType() {
        return osType;
    }
    public void setOsType(String osType) {
        this.osType = osType;
    }
    public String getOsVersion() {
        return osVersion;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public String getPackageName() {
        return packageName;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getSdkEngine() {
        return sdkEngine;
    }
    public void setSdkEngine(String sdkEngine) {
        this.sdkEngine = sdkEngine;
    }
    public String getSdkId() {
        return sdkId;
    }
    public void setSdkId(String sdkId) {
        this.sdkId = sdkId;
    }
    public int getSdkVersion() {
        return sdkVersion;
    }

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getUuid() {
		return uuid;
	}
	
	
}
