/*
 * Mic request, module 1 and code 21, that adds one byte at tag 4, directly after RoomSignal's tags
 * 1 to 3.
 */
package com.lanvoro.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;

/**
 * 上麦/下麦请求，micType 1 上麦，0 下麦
 */
@TlvMsg(moduleId = 1, msgCode = 21)
public class OnMicReq extends RoomSignal {

    @TlvField(4)
    private byte micType;

    public byte getMicType() {
        return micType;
    }

    public void setMicType(byte micType) {
        this.micType = micType;
    }
}
