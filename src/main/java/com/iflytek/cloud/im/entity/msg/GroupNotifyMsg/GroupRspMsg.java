/*
 * Models a generic operation reply with an integer oper code and a text held in gMsg. The text
 * maps to the JSON key msg rather than to the field's name.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作响应消息
 * 
 */

public class GroupRspMsg extends GroupMsgContent {
	private int oper;
	private String gMsg;

	public GroupRspMsg(JSONObject obj) {
		super(obj);
		oper = obj.optInt("oper");
		gMsg = obj.optString("msg");

	}

	public int getOper() {
		return oper;
	}


	public String getgMsg() {
		return gMsg;
	}

	@Override
	public String local2String() {
		try {

			JSONObject obj = new JSONObject(super.local2String());

			obj.put("oper", oper);
			// Written under msg so the constructor can read it back.
			obj.put("msg", gMsg);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setOper(int oper) {
		this.oper = oper;
	}



	public void setgMsg(String gMsg) {
		this.gMsg = gMsg;
	}
}
