/*
 * Turns report models into JSON strings and builds a VoiceInfo from device facts. Each toJson
 * fills one JSONObject and returns "" if a put throws JSONException.
 */
package com.lanvoro.voice.lib.report;

import android.content.Context;
import android.os.Build;

import com.lib.commonlib.uuid.UUIDGenerator;
import com.lanvoro.voice.lib.model.VoiceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportJson {

    public static String toJson(ReportRequestParams model){
        JSONObject object = new JSONObject();
        try{
            // JSONObject.put with a null value removes the key, so unset string fields are left
            // out; sdkVer is written as a number.
            object.put("appId",model.getAppId());
            object.put("sdkId",model.getSdkId());
            object.put("osType",model.getOsType());
            object.put("sdkVer",model.getSdkVersion());
            object.put("sdkEngine",model.getSdkEngine());
            object.put("appVer",model.getAppVersion());
            object.put("packageName",model.getPackageName());
            object.put("osVer",model.getOsVersion());
            object.put("uuid",model.getUuid());
        }catch (JSONException je){
            return "";
        }
        return object.toString();
    }
    
    /**
     * The fixed sdkId and version here differ from ReportRequestBuilder: "100090" against "10001", and
     * the version is the string "501" rather than the int 501.
     */
    public static VoiceInfo buildVoiceInfo(Context context,String userId,String appId){
    	// Device fields come from DeviceInfo; the two IMEI entries read slots 0 and 1 and are null
    	// when reflection fails or the API level is below 21.
    	VoiceInfo info = new VoiceInfo();
    	info.setUserId(userId);
    	info.setAppId(appId);
    	info.setSdkId("100090");
    	info.setSdkVersion("501");
    	
    	info.setOsVer(DeviceInfo.getOsRelease());
   	 	info.setOsCode(""+DeviceInfo.getSdkInt());
   	 	info.setFactory(DeviceInfo.getManufacturer());
   	 	info.setModel(DeviceInfo.getModel());
   	 	// The brand field is filled from Build.BRAND.
   	 	info.setBrand(Build.BRAND);
   	 	info.setAndroidId(DeviceInfo.getAndroidId(context));
   	 	info.setDeviceName(DeviceInfo.getProductName());
   	 	
   	 	info.setImei1(DeviceInfo.getDeviceIdForSlot(context,0));
   	 	info.setImei2(DeviceInfo.getDeviceIdForSlot(context,1));
   	 	// oaId is read from UUIDGenerator under the key "oaId" with "" as default.
   	 	info.setOaid(UUIDGenerator.getString(context, "oaId", ""));
   	 	info.setUuid(UUIDGenerator.getUUID(context));
    	
    	return info;
    }
    
    public static String toJson(VoiceInfo model){
        JSONObject object = new JSONObject();
        try{
            // Null values drop their key here too, e.g. a failed slot lookup omits imei1.
            object.put("userId",model.getUserId());
            object.put("appId",model.getAppId());
            object.put("sdkId",model.getSdkId());
            object.put("sdkVersion",model.getSdkVersion());
            object.put("osVer",model.getOsVer());
            object.put("osCode",model.getOsCode());
            object.put("factory",model.getFactory());
            object.put("brand",model.getBrand());
            object.put("model",model.getModel());
            object.put("androidId",model.getAndroidId());
            object.put("deviceName",model.getDeviceName());
            object.put("imei1",model.getImei1());
            object.put("imei2",model.getImei2());
            object.put("oaId",model.getOaid());
            object.put("uuid",model.getUuid());
            // osType is written as the number 1 here, while ReportRequestParams sends the string "1".
            object.put("osType",1);
        }catch (JSONException je){
            return "";
        }
        return object.toString();
    }
}
