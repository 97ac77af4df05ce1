/*
 * Chat message that adds type, body and post-result fields to the base keys and is serialized by
 * extending toJson. msgBody and postRlt stay null when their keys are absent, unlike optString's
 * "" default.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用聊天消息
 */
public class CommonMsgContent extends MessageContent {
    // 0：文本，1：图片，2：语音，3：视频
    private int msgType;
    // 消息体，JSON字符串（TextMsg / ImageMsg / AudioMsg / VideoMsg）
    private String msgBody;
    // 1：文本消息附带语音结果（PostRltVoice），2：语音消息附带文本结果（PostRltText）
    private int postType;
    /**
     * Post-result text, read according to postType.
     */
    private String postRlt;

    public CommonMsgContent() {
        super();
    }

    public CommonMsgContent(JSONObject obj) throws JSONException {
        super(obj);
        msgType = obj.optInt("msgType");
        // has separates absent from empty: a missing key gives null, while "" stays "".
        msgBody = obj.has("msgBody") ? obj.optString("msgBody") : null;
        postType = obj.optInt("postType");
        postRlt = obj.has("postRlt") ? obj.optString("postRlt") : null;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        // Starts from the base keys, so both toString and local2String carry these four fields.
        JSONObject obj = super.toJson();
        obj.put("msgType", msgType);
        // org.json's put with a null value removes the key, so a null msgBody is left out and
        // reads back as null through the has check.
        obj.put("msgBody", msgBody);
        obj.put("postType", postType);
        obj.put("postRlt", postRlt);
        return obj;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getPostRlt() {
        return postRlt;
    }

    public void setPostRlt(String postRlt) {
        this.postRlt = postRlt;
    }
}
