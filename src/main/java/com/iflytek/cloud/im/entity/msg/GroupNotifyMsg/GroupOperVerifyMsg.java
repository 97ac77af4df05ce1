/*
 * Models a group verification notice naming both inviter and invitee. Each is parsed from its own
 * key after the parent reads gid, and local2String adds both back to the parent's JSON.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群验证通知
 * 
 */
public class GroupOperVerifyMsg extends GroupMsgContent {
	private String inviter;
	private String invitee;

	public GroupOperVerifyMsg(JSONObject obj) {
		super(obj);
		inviter = obj.optString("inviter");
		invitee = obj.optString("invitee");
	}

	public String getInvitee() {
		return invitee;
	}

	public String getInviter() {
		return inviter;
	}

	@Override
	public String local2String() {
		try {
			// Inviter is written before invitee; on a JSONException the method returns null.
			JSONObject obj = new JSONObject(super.local2String());
			obj.put("inviter", inviter);
			obj.put("invitee", invitee);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setInvitee(String invitee) {
		this.invitee = invitee;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

}
