/*
 * Base for message payloads. It holds the ids, parties, ordering and send time sent to the server,
 * plus state, read and peer-read flags kept only on the device. toJson builds the send form that
 * subclasses extend; toString returns that form, and local2String adds the three local keys. The
 * JSON constructor reads either form, with missing keys defaulting to "" or 0.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 消息基类
 * toString() 为发送到服务器的JSON，local2String() 为本地保存的JSON（多出本地状态），
 * 两者的键与构造方法读取的键相同。
 */
public class MessageContent {
    /**
     * The client message id, which is the key MessageTimeoutManager uses for timers.
     */
    private String cMsgID;
    private String sender;
    private String receiver;
    // 0：单聊，1：群聊（receiver为群id）
    private int recvType;
    /**
     * 0 for a new message until it is set from server data through setSeqID.
     */
    private long seqID;
    private long sendTime;
    // 0：失败，1：发送中，2：已发送，3：已接收
    private int state;
    /**
     * A local flag that toJson leaves out.
     */
    private int hasRead;
    // 对方已读
    private int peerRead;

    /**
     * 新消息：生成新的cMsgID，发送时间为当前时间
     */
    public MessageContent() {
        // A random UUID gives each new message a 36-character id before any server data exists.
        cMsgID = UUID.randomUUID().toString();
        // The local clock time in ms.
        sendTime = System.currentTimeMillis();
    }

    public MessageContent(JSONObject obj) {
        // Missing keys give "" for strings and 0 for numbers, so reading the send form yields
        // state 0.
        cMsgID = obj.optString("cMsgID");
        sender = obj.optString("sender");
        receiver = obj.optString("receiver");
        recvType = obj.optInt("recvType");
        seqID = obj.optLong("seqID");
        sendTime = obj.optLong("sendTime");
        state = obj.optInt("state");
        hasRead = obj.optInt("hasRead");
        peerRead = obj.optInt("peerRead");
    }

    /**
     * 发送用的JSON，子类添加自己的键
     */
    protected JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("cMsgID", cMsgID);
        obj.put("sender", sender);
        obj.put("receiver", receiver);
        obj.put("recvType", recvType);
        obj.put("seqID", seqID);
        obj.put("sendTime", sendTime);
        return obj;
    }

    public String local2String() {
        try {
            JSONObject obj = toJson();
            // The local keys are added after toJson, so the send form never carries them.
            obj.put("state", state);
            obj.put("hasRead", hasRead);
            obj.put("peerRead", peerRead);
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        try {
            // toJson is overridable, so subclasses such as CommonMsgContent add their keys here; a
            // JSONException gives null.
            return toJson().toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getCMsgID() {
        return cMsgID;
    }

    public void setCMsgID(String cMsgID) {
        this.cMsgID = cMsgID;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public int getRecvType() {
        return recvType;
    }

    public void setRecvType(int recvType) {
        this.recvType = recvType;
    }

    public long getSeqID() {
        return seqID;
    }

    public void setSeqID(long seqID) {
        this.seqID = seqID;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public int getPeerRead() {
        return peerRead;
    }

    public void setPeerRead(int peerRead) {
        this.peerRead = peerRead;
    }
}
