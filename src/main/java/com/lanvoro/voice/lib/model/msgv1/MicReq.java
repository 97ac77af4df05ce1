/*
 * v1 mic request with id 5.
 */
package com.lanvoro.voice.lib.model.msgv1;

import com.lanvoro.voice.lib.model.msg.base.BaseMessage;

/**
 * v1 上下麦，micType 1 上麦 0 下麦
 */
public class MicReq extends BaseMessage {

    /**
     * Defaults to 0, so an unset request asks to leave the mic.
     */
    private byte micType;

    @Override
    public int getMessageId() {
        return 5;
    }

    public byte getMicType() {
        return micType;
    }

    public void setMicType(byte micType) {
        this.micType = micType;
    }
}
