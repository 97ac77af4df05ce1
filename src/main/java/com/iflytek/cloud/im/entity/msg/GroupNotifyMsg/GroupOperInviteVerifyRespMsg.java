/*
 * Models a notice of a changed group invitation policy, holding one integer verifyType. It is
 * parsed with optInt, giving 0 when absent, and written back by local2String.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群邀请策略修改通知消息
 * 
 */

public class GroupOperInviteVerifyRespMsg extends GroupMsgContent {
	private int verifyType;

	public GroupOperInviteVerifyRespMsg(JSONObject obj) {
		super(obj);
		verifyType = obj.optInt("verifyType");
	}

	public int getVerifyType() {
		return verifyType;
	}

	@Override
	public String local2String() {
		try {
			// Null is returned if the parent JSON fails to parse.
			JSONObject obj = new JSONObject(super.local2String());
			obj.put("verifyType", verifyType);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setVerifyType(int verifyType) {
		this.verifyType = verifyType;
	}

}
