/*
 * Models the reply to an invitation, holding the invitee id and an integer operation code from the
 * invitee and oper keys. local2String writes both back beside the group id.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群主或管理员做出邀请操作响应消息
 * 
 */

public class GroupOperInviteRespMsg extends GroupMsgContent {
	private String invitee;
	private int oper;

	public GroupOperInviteRespMsg(JSONObject obj) {
		super(obj);
		invitee = obj.optString("invitee");
		// oper is 0 when the key is missing, since optInt supplies that default.
		oper = obj.optInt("oper");

	}

	public String getInvitee() {
		return invitee;
	}

	public int getOper() {
		return oper;
	}

	@Override
	public String local2String() {
		try {

			JSONObject obj = new JSONObject(super.local2String());

			obj.put("invitee", invitee);
			obj.put("oper", oper);

			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setInvitee(String invitee) {
		this.invitee = invitee;
	}

	public void setOper(int oper) {
		this.oper = oper;
	}

}
