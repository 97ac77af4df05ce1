/*
 * Room chat message with id 18. It has fields for text, voice url and duration, a body and two
 * extras, and nothing here checks that the filled fields match msgType.
 */
package com.lanvoro.voice.lib.model.msg;

import com.lanvoro.voice.lib.model.msg.base.RoomMessage;

/**
 * 房间内的聊天消息，msgType 1 文本，2 语音，3 文本+语音
 */
public class MultiMessage extends RoomMessage {

    /**
     * The byte default 0 matches none of the types 1 to 3, so an unset message declares no content
     * type.
     */
    private byte msgType;

    private String textMsg;

    private String voiceUrl;

    /**
     * An Integer rather than an int, so a text-only message can leave the duration null instead of
     * 0.
     */
    private Integer voiceDuration;

    /**
     * msgBody, ext1 and ext2 are free strings outside the msgType scheme; the v1 MultiMessage has
     * none of them and only an ext3.
     */
    private String msgBody;

    private String ext1;

    private String ext2;

    public byte getMsgType() {
        return msgType;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public String getTextMsg() {
        return textMsg;
    }

    public void setTextMsg(String textMsg) {
        this.textMsg = textMsg;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public Integer getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(Integer voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    @Override
    public int getMessageId() {
        return 18;
    }
}
