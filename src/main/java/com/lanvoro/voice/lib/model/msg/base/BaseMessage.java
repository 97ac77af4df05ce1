/*
 * Root of every message: each subclass returns a fixed id, and each instance carries a serial
 * number that stays 0 until set.
 */
package com.lanvoro.voice.lib.model.msg.base;

/**
 * 消息基类，getMessageId 为消息类型（各 switch 的 case 值）
 */
public abstract class BaseMessage {

    private long messageSerialNum;

    public abstract int getMessageId();

    public long getMessageSerialNum() {
        return messageSerialNum;
    }

    public void setMessageSerialNum(long messageSerialNum) {
        this.messageSerialNum = messageSerialNum;
    }
}
