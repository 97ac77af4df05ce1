/*
 * v1 mute request with id 36.
 */
package com.lanvoro.voice.lib.model.msgv1;

import com.lanvoro.voice.lib.model.msg.base.BaseMessage;

/**
 * v1 禁言：对 targetUserId 禁言 timeout 秒
 */
public class ShutupReq extends BaseMessage {

    /**
     * type and msgType are plain ints with no range checks.
     */
    private int type;

    private String targetUserId;

    /**
     * timeout is the mute length in seconds; its default 0 applies when it is never set.
     */
    private int timeout;

    private int msgType;

    @Override
    public int getMessageId() {
        return 36;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
}
