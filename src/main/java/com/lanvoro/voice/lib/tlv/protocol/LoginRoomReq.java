/*
 * Join-room request that adds the client's audio format and sample rate, as TLV tags 4 and 5, to
 * the room fields of RoomSignal; MessageBuilder fills both from VoiceLoginConstant.
 */
package com.lanvoro.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * 登录房间请求（v2 信令，TCP）
 */
@TlvMsg(moduleId = 1, msgCode = 1)
public class LoginRoomReq extends RoomSignal {

    @TlvField(4)
    private byte audioFormat;

    @TlvField(5)
    private int sampleRate;

    public byte getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(byte audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
