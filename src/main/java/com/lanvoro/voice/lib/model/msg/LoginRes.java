/*
 * Room login reply with id 2; the outcome is read from ResultMessage's result code.
 */
package com.lanvoro.voice.lib.model.msg;

import com.lanvoro.voice.lib.model.msg.base.ResultMessage;

/**
 * 登录房间应答
 */
public class LoginRes extends ResultMessage {

    @Override
    public int getMessageId() {
        return 2;
    }
}
