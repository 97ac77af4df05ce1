/*
 * Single-field message, module 1 and code 30. It extends TlvSignal directly, so it carries no room
 * tags, only sessionId at tag 1.
 */
package com.lanvoro.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * UDP 连接后发送，服务器据 sessionId 记下该成员的 UDP 地址
 */
@TlvMsg(moduleId = 1, msgCode = 30)
public class UdpBindReq extends TlvSignal {

    @TlvField(1)
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
