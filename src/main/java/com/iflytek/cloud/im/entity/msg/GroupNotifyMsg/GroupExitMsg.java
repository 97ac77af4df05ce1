/*
 * Models a group notice naming the member who left, read from the exitMember key. optString gives
 * an empty string when the key is absent.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 群聊退出
 * 
 */
public class GroupExitMsg extends GroupMsgContent {
	private String exitMember;

	public GroupExitMsg(JSONObject obj) {
		super(obj);
		exitMember = obj.optString("exitMember");
	}

	public String getExitMember() {
		return exitMember;
	}

	@Override
	public String local2String() {
		try {
			// Builds on the gid-bearing JSON from the parent; a JSONException yields null.
			JSONObject obj = new JSONObject(super.local2String());
			obj.put("exitMember", exitMember);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setExitMember(String exitMember) {
		this.exitMember = exitMember;
	}

}
