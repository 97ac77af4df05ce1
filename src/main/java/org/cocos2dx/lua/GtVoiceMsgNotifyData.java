/*
 * Write-only holder filled through setters and read by Gson through its fields. Gson leaves null
 * fields out by default, so unset strings are missing from the JSON while an unset msgType or
 * voiceDuration appears as 0.
 */
package org.cocos2dx.lua;

/**
 * onMsgNotify 发给 Lua 的数据，由 Gson 序列化，字段名即 Lua 读取的 JSON 键。
 * msgType：1-3 聊天消息，100 成员进入，101 成员离开
 */
public class GtVoiceMsgNotifyData {

    private String appId;

    private String userId;

    private String roomId;

    /**
     * A byte is wide enough for the listed types, which all lie between 1 and 101, below the byte
     * limit of 127.
     */
    private byte msgType;

    private String msgBody;

    private String textMsg;

    private String voiceUrl;

    private String ext1;

    private String ext2;

    private int voiceDuration;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public void setTextMsg(String textMsg) {
        this.textMsg = textMsg;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
    }
}
