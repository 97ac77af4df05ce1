/*
 * Builds the app registration JSON by filling ReportRequestParams from the context, UUIDGenerator
 * and DeviceInfo plus fixed osType, engine, sdkId and version values, then serializing it with
 * ReportJson.
 */
package com.lanvoro.voice.lib.report;

import android.content.Context;

import com.lib.commonlib.uuid.UUIDGenerator;

public class ReportRequestBuilder {
	
	/**
	 * Created lazily by getInstance on first use.
	 */
	public static ReportRequestBuilder instance;
	
	public static ReportRequestBuilder getInstance(){
		if(instance == null){
			instance = new ReportRequestBuilder();
		}
		return instance;
	}
	
	public String buildRequest(Context context,String appId){

		ReportRequestParams params = new ReportRequestParams();
		params.setAppId(appId);
		params.setPackageName(context.getPackageName());
		params.setOsType("1");
		params.setSdkEngine("cocos");
		params.setUuid(UUIDGenerator.getUUID(context));
		
		params.setSdkId("10001");
		params.setAppVersion(DeviceInfo.getAppVersion(context));
		params.setOsVersion(DeviceInfo.getOsRelease());
		params.setSdkVersion(501);
		
		return ReportJson.toJson(params);
	}
}
