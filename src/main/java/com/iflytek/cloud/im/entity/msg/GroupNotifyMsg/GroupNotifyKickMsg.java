/*
 * Models a group kick notice holding who removed a member (kicker) and who was removed (kicked).
 * Each is read from the same-named JSON key and written back under it.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 群成员踢人通知
 * 
 */
public class GroupNotifyKickMsg extends GroupMsgContent {
	private String kicked;
	private String kicker;

	public GroupNotifyKickMsg(JSONObject obj) {
		super(obj);
		// Missing keys become empty strings through optString, not null.
		kicker = obj.optString("kicker");
		kicked = obj.optString("kicked");
	}

	public String getKicked() {
		return kicked;
	}

	public String getKicker() {
		return kicker;
	}

	@Override
	public String local2String() {
		try {
			JSONObject obj = new JSONObject(super.local2String());
			obj.put("kicker", kicker);
			obj.put("kicked", kicked);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setKicked(String kicked) {
		this.kicked = kicked;
	}

	public void setKicker(String kicker) {
		this.kicker = kicker;
	}
}
