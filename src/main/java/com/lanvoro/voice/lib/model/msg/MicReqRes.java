/*
 * Mic reply with id 6.
 */
package com.lanvoro.voice.lib.model.msg;

import com.lanvoro.voice.lib.model.msg.base.ResultMessage;

/**
 * 上麦/下麦应答
 */
public class MicReqRes extends ResultMessage {

    /**
     * A boxed Byte, unlike MicReq's byte, so it can be null; unboxing a null value throws.
     */
    private Byte micType;

    public Byte getMicType() {
        return micType;
    }

    public void setMicType(Byte micType) {
        this.micType = micType;
    }

    @Override
    public int getMessageId() {
        return 6;
    }
}
