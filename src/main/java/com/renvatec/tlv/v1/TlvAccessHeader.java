package com.renvatec.tlv.v1;

/**
 * v1 消息头，14 字节: u16 length | u16 moduleId | u16 msgCode | u64 msgId (big-endian).
 * length counts header + body and is filled in by encoding.
 */
public class TlvAccessHeader {

    public static final int HEADER_LENGTH = 14;

    private Integer length = 0;
    private int moduleId;
    private int msgCode;
    private long messageId;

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

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
