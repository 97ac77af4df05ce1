/*
 * Models a manager-change notice with the affected member id and an integer change type. Both are
 * read from modifyManager and type and appended to the parent's JSON by local2String.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理员变更通知
 * 
 */
public class GroupOpMgrMsg extends GroupMsgContent {
	private String modifyManager;
	private int type;

	public GroupOpMgrMsg(JSONObject obj) {
		super(obj);
		modifyManager = obj.optString("modifyManager");
		// optInt yields 0 when type is absent or not numeric.
		type = obj.optInt("type");
	}

	public String getModifyManager() {
		return modifyManager;
	}

	public int getType() {
		return type;
	}

	@Override
	public String local2String() {
		try {
			JSONObject obj = new JSONObject(super.local2String());
			obj.put("modifyManager", modifyManager);
			obj.put("type", type);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setModifyManager(String modifyManager) {
		this.modifyManager = modifyManager;
	}
}
