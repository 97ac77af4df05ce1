/*
 * Models a join-request notice carrying the applicant id from the applicant key, which
 * local2String appends to the parent's group JSON.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群加入申请通知
 * 
 */
public class GroupOperJoinMsg extends GroupMsgContent {
	private String applicant;

	public GroupOperJoinMsg(JSONObject obj) {
		super(obj);
		applicant = obj.optString("applicant");
	}

	public String getApplicant() {
		return applicant;
	}

	@Override
	public String local2String() {
		try {

			// A JSONException here is printed and leads to a null return.
			JSONObject obj = new JSONObject(super.local2String());

			obj.put("applicant", applicant);

			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setApplicant(String applicant) {
		this.applicant = applicant;
	}

}
