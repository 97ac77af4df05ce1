/*
 * One message class, module 1 and code 5, carries both kinds of room message. Its fields sit at
 * tags 4 to 14, after RoomSignal's room tags. Nothing here validates a field or ties one field to
 * another, so a sender sets only the fields it needs. The rest keep their Java defaults, which are
 * null for references and zero for primitives.
 */
package com.lanvoro.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * 房间消息：msgType 0 为实时语音帧（UDP），1-3 为聊天消息（TCP，服务器转发给房间其他成员）
 */
@TlvMsg(moduleId = 1, msgCode = 5)
public class SendMessageReq extends RoomSignal {

    @TlvField(4)
    private byte msgType;

    /**
     * The setter stores the caller's array by reference and does not copy it, so changing that
     * array before the message is encoded changes what is sent.
     */
    @TlvField(5)
    private byte[] msgBody;

    /**
     * sampleRate and voiceEncodeType are plain values with no check against msgBody. Zero means
     * the field was never set.
     */
    @TlvField(6)
    private int sampleRate;

    @TlvField(7)
    private byte voiceEncodeType;

    /**
     * This is a long at tag 8. The class does not fix its unit.
     */
    @TlvField(8)
    private long timestemp;

    @TlvField(9)
    private String agvPower;

    @TlvField(10)
    private String textMsg;

    @TlvField(11)
    private String voiceUrl;

    /**
     * This is an int with no unit fixed here. It stays 0 when unset.
     */
    @TlvField(12)
    private int voiceDuration;

    /**
     * ext1 and ext2 are free-form strings at tags 13 and 14. This class gives them no meaning.
     */
    @TlvField(13)
    private String ext1;

    @TlvField(14)
    private String ext2;

    public byte getMsgType() {
        return msgType;
    }

    public void setMsgType(byte msgType) {
        this.msgType = msgType;
    }

    public byte[] getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(byte[] msgBody) {
        this.msgBody = msgBody;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public byte getVoiceEncodeType() {
        return voiceEncodeType;
    }

    public void setVoiceEncodeType(byte voiceEncodeType) {
        this.voiceEncodeType = voiceEncodeType;
    }

    public long getTimestemp() {
        return timestemp;
    }

    public void setTimestemp(long timestemp) {
        this.timestemp = timestemp;
    }

    public String getAgvPower() {
        return agvPower;
    }

    public void setAgvPower(String agvPower) {
        this.agvPower = agvPower;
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

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(int voiceDuration) {
        this.voiceDuration = voiceDuration;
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
}
