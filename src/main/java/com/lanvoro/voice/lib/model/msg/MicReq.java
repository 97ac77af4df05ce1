/*
 * Mic on/off room request with id 5.
 */
package com.lanvoro.voice.lib.model.msg;

import com.lanvoro.voice.lib.model.msg.base.RoomMessage;

/**
 * 上麦/下麦请求，micType 1 上麦，0 下麦
 */
public class MicReq extends RoomMessage {

    /**
     * A primitive byte, so an unset MicReq defaults to 0, the off-mic value.
     */
    private byte micType;

    public byte getMicType() {
        return micType;
    }

    public void setMicType(byte micType) {
        this.micType = micType;
    }

    @Override
    public int getMessageId() {
        return 5;
    }
}
