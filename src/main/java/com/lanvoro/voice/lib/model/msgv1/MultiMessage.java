/*
 * v1 group message with id 18, the same id as the room MultiMessage, but it has only text, a voice
 * url and ext3.
 */
package com.lanvoro.voice.lib.model.msgv1;

import com.lanvoro.voice.lib.model.msg.base.BaseMessage;

/**
 * v1 群消息，msgType 1 文字 2 语音地址 3 文字和语音地址
 */
public class MultiMessage extends BaseMessage {

    /**
     * The byte default 0 is outside types 1 to 3, so an unset message matches none of them.
     */
    private byte msgType;

    private String textMsg;

    private String voiceUrl;

    /**
     * ext3 is a free string that msgType does not govern.
     */
    private String ext3;

    @Override
    public int getMessageId() {
        return 18;
    }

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

    public String getExt3() {
        return ext3;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }
}
