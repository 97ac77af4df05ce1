/*
 * Models a group invitation notice carrying the inviter's id from the inviter key, which
 * local2String adds to the JSON holding the group id.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群邀请通知
 * 
 */
public class GroupOperInviteMsg extends GroupMsgContent {
	private String inviter;

	public GroupOperInviteMsg(JSONObject obj) {
		super(obj);
		inviter = obj.optString("inviter");
	}

	public String getInviter() {
		return inviter;
	}

	@Override
	public String local2String() {
		try {
			// Returns null if the parent's JSON can't be parsed.
			JSONObject obj = new JSONObject(super.local2String());
			obj.put("inviter", inviter);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

}
