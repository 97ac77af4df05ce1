/*
 * Plain TLV message, module 1 and code 4, holding a result code and a text message that are read
 * and written only through its getters and setters.
 */
package com.lanvoro.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 退出房间应答（客户端不处理）
 */
@TlvMsg(moduleId = 1, msgCode = 4)
public class LogoutRoomResp extends TlvSignal {

    /**
     * This class extends TlvSignal directly rather than RoomSignal, so its own tags start at 1.
     */
    @TlvField(1)
    private int result;

    @TlvField(2)
    private String msg;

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
