/*
 * Models a tip message with an integer subtype and an extension string. Both are read from tipType
 * and exContent and written back onto MessageContent's JSON.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提示消息
 *
 */
public class TipMsg extends MessageContent {
	// 消息提示子类型
	private int tipType;
	// 消息扩展内容
	private String exContent;
	
	public TipMsg(){}
	
	public TipMsg(JSONObject obj){
		super(obj);
		setTipType(obj.optInt("tipType"));
		setExContent(obj.optString("exContent"));
	}
	
	public String getExContent() {
		return exContent;
	}

	public int getTipType() {
		return tipType;
	}

	@Override
	public String local2String() {
		// Starting from an empty object means a JSONException yields whatever was built so far
		// instead of null. If the parent's string failed to parse, that is "{}".
		JSONObject obj = new JSONObject();
		try {
			obj = new JSONObject(super.local2String());
			obj.put("tipType", getTipType());
			obj.put("exContent", getExContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	public void setExContent(String exContent) {
		this.exContent = exContent;
	}

	public void setTipType(int tipType) {
		this.tipType = tipType;
	}

}
