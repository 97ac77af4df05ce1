/*
 * v1 request, module 45824 and code 22, with type, target id, timeout and msgType at tags 1 to 4.
 * All four are boxed, so a field that was never set stays null.
 */
package com.lanvoro.voice.lib.tlv.protocolv1;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.v1.TlvSignal;

/**
 * v1 禁言
 */
@TlvMsg(moduleId = 45824, msgCode = 22)
public class ShutupReq extends TlvSignal {

    @TlvField(1)
    private Integer type;

    @TlvField(2)
    private Long targetYunvaId;

    @TlvField(3)
    private Integer timeout;

    @TlvField(4)
    private Integer msgType;

    public Integer getType() {
        return type;
    }

    /**
     * The setters for type, timeout and msgType take primitives and autobox them, so those fields
     * cannot be cleared once set. Only targetYunvaId accepts null.
     */
    public void setType(int type) {
        this.type = type;
    }

    public Long getTargetYunvaId() {
        return targetYunvaId;
    }

    public void setTargetYunvaId(Long targetYunvaId) {
        this.targetYunvaId = targetYunvaId;
    }

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
