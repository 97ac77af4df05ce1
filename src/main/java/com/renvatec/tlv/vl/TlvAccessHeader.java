package com.renvatec.tlv.vl;

/**
 * vl 消息头，10 字节: u16 length | u16 moduleId | u16 msgCode | u32 msgId (big-endian).
 * length counts header + body and is filled in by encoding.
 */
public class TlvAccessHeader {

    public static final int HEADER_LENGTH = 10;

    private Integer length = 0;
    private int moduleId;
    private int msgCode;
    private Integer msgId;

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }

    public Integer getMsgId() {
        return msgId;
    }

    public void setMsgId(Integer msgId) {
        this.msgId = msgId;
    }
}
