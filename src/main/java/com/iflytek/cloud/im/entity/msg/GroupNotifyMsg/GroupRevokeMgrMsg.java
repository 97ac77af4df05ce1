/*
 * Models a notice that a manager's rights were revoked, carrying the operator id read from and
 * written to the operator key.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 撤销管理员授权通知
 * 
 */
public class GroupRevokeMgrMsg extends GroupMsgContent {
	private String operator;

	public GroupRevokeMgrMsg(JSONObject obj) {
		super(obj);
		operator = obj.optString("operator");
	}

	public String getOperator() {
		return operator;
	}

	@Override
	public String local2String() {
		try {
			// The parent supplies gid; a JSONException gives null.
			JSONObject obj = new JSONObject(super.local2String());
			obj.put("operator", operator);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

}
