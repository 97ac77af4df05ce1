package com.lanvoro.voice.lib.report;

import android.content.Context;

import com.lib.commonlib.uuid.UUIDGenerator;

/**
 * Builds the JSON body of the report request. Only appId, package name, uuid and the two versions
 * vary; osType, engine, sdkId and sdkVersion are fixed here.
 */
public class RequestBuilder2 {
	
	public static RequestBuilder2 instance;
	
	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static RequestBuilder2 getInstance(){
		if(instance == null){
			instance = new RequestBuilder2();
		}
		return instance;
	}
	
	public String buildRequest(Context context,String id){

		RequestParams2 params = new RequestParams2();
		params.setAppId(id);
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
