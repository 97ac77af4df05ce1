/*
 * v1 lookup, module 45824 and code 16, keyed by roomId at tag 1, with yunvaId at tag 2. It extends
 * TlvSignal directly rather than TroopsSignal, so no troopsId is sent.
 */
package com.lanvoro.voice.lib.tlv.protocolv1.info;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.v1.TlvSignal;

/**
 * v1 按房间id获取群组信息
 */
@TlvMsg(moduleId = 45824, msgCode = 16)
public class GetTroopsInfoReq extends TlvSignal {

    @TlvField(1)
    private String roomId;

    @TlvField(2)
    private Long yunvaId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Long getYunvaId() {
        return yunvaId;
    }

    public void setYunvaId(Long yunvaId) {
        this.yunvaId = yunvaId;
    }
}
