/*
 * Models an owner-transfer notice that stores only the previous owner's id, read from the oldOwner
 * key and appended to the parent's JSON on serialization.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 转让群主
 * 
 */

public class GroupTransferOwnerMsg extends GroupMsgContent {
	private String oldOwner;

	public GroupTransferOwnerMsg(JSONObject obj) {
		super(obj);
		oldOwner = obj.optString("oldOwner");
	}

	public String getOldOwner() {
		return oldOwner;
	}

	@Override
	public String local2String() {
		try {
			// On parse failure, the method returns null.
			JSONObject obj = new JSONObject(super.local2String());
			obj.put("oldOwner", oldOwner);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setOldOwner(String oldOwner) {
		this.oldOwner = oldOwner;
	}

}
