/*
 * Base for the group notice messages: it adds a group id to MessageContent's fields. Each
 * subclass's local2String first calls this one, then appends its own keys to the resulting JSON.
 */
package com.iflytek.cloud.im.entity.msg.GroupNotifyMsg;

import com.iflytek.cloud.im.entity.msg.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊相关的消息基类
 * 
 */
public class GroupMsgContent extends MessageContent {
	private String gid;
	/**
	 * handleStatus and gMsgType are not read by the JSON constructor nor written by local2String,
	 * so they exist only in memory through their setters.
	 */
	private int handleStatus;
	//消息类型
	private int gMsgType;

	public GroupMsgContent() {
		super();
	}

	public GroupMsgContent(JSONObject obj) {
		super(obj);
		setGid(obj.optString("gid"));
	}

	public String getGid() {
		return gid;
	}

	public int getHandleStatus() {
		return handleStatus;
	}

	public int getgMsgType() {
		return gMsgType;
	}

	@Override
	public String local2String() {
		try {
			// Re-parses the base class's string so gid can be added; on a JSONException the method
			// returns null instead of throwing.
			JSONObject obj = new JSONObject(super.local2String());
			obj.put("gid", getGid());
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


	public void setGid(String gid) {
		this.gid = gid;
	}




	public void setHandleStatus(int handleStatus) {
		this.handleStatus = handleStatus;
	}

	public void setgMsgType(int gMsgType) {
		this.gMsgType = gMsgType;
	}

}
