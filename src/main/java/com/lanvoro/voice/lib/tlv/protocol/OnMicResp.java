/*
 * Reply to the code-21 mic request, carried as module 1, code 22; because it extends TlvSignal
 * directly, its own tags run from 1 to 3, with micType first.
 */
package com.lanvoro.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 上麦应答，result 0 且 micType 1 为上麦成功
 */
@TlvMsg(moduleId = 1, msgCode = 22)
public class OnMicResp extends TlvSignal {

    /**
     * The request carries this value at tag 4, but the reply carries it at tag 1.
     */
    @TlvField(1)
    private byte micType;

    /**
     * Zero means success. Any other value is a failure, and its text, if any, is in msg.
     */
    @TlvField(2)
    private int result;

    @TlvField(3)
    private String msg;

    public byte getMicType() {
        return micType;
    }

    public void setMicType(byte micType) {
        this.micType = micType;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
