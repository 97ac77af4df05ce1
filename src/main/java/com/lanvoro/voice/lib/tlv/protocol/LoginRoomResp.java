/*
 * Answer to LoginRoomReq, using the same module id with the next message code; TlvManager decodes
 * it from tags 1 to 5.
 */
package com.lanvoro.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 登录房间应答，带 UDP 语音地址和会话id
 */
@TlvMsg(moduleId = 1, msgCode = 2)
public class LoginRoomResp extends TlvSignal {

    /**
     * Result code; SignalConverter passes it and msg on to the app in LoginRes.
     */
    @TlvField(1)
    private int result;

    @TlvField(2)
    private String msg;

    /**
     * The UDP voice endpoint and the session id stay in this signal, since SignalConverter does
     * not copy them.
     */
    @TlvField(3)
    private String udpHost;

    @TlvField(4)
    private int udpPort;

    @TlvField(5)
    private String sessionId;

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

    public String getUdpHost() {
        return udpHost;
    }

    public void setUdpHost(String udpHost) {
        this.udpHost = udpHost;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
