/*
 * Models a group-owner change notice holding the previous and new owner ids. They are parsed from
 * the oldOwner and newOwner keys after the parent reads gid, and serialized by adding both keys to
 * the parent's JSON.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群主变更通知
 * 
 */
public class GroupNewOwnerNotifyMsg extends GroupMsgContent {
	private String newOwner;
	private String oldOwner;

	public GroupNewOwnerNotifyMsg(JSONObject obj) {
		super(obj);
		oldOwner = obj.optString("oldOwner");
		newOwner = obj.optString("newOwner");
	}

	public String getNewOwner() {
		return newOwner;
	}

	public String getOldOwner() {
		return oldOwner;
	}

	@Override
	public String local2String() {
		try {
			// A parse failure is printed and the method returns null.
			JSONObject obj = new JSONObject(super.local2String());
			obj.put("oldOwner", oldOwner);
			obj.put("newOwner", newOwner);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setNewOwner(String newOwner) {
		this.newOwner = newOwner;
	}

	public void setOldOwner(String oldOwner) {
		this.oldOwner = oldOwner;
	}

}
