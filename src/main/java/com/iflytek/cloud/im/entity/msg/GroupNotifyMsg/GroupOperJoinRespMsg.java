/*
 * Models the reply to a join request with a user id from the identifier key and an integer oper
 * code. Both are written back under the same keys.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群主或管理员做出加入操作响应消息
 * 
 */

public class GroupOperJoinRespMsg extends GroupMsgContent {
	private String identifier;
	private int oper;

	public GroupOperJoinRespMsg(JSONObject obj) {
		super(obj);
		identifier = obj.optString("identifier");
		oper = obj.optInt("oper");

	}

	/**
	 * Returns the value stored from the identifier key; there is no separate applicant field.
	 */
	public String getApplicant() {
		return identifier;
	}

	public int getOper() {
		return oper;
	}

	@Override
	public String local2String() {
		try {

			JSONObject obj = new JSONObject(super.local2String());

			obj.put("identifier", identifier);
			obj.put("oper", oper);

			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setOper(int oper) {
		this.oper = oper;
	}

}
