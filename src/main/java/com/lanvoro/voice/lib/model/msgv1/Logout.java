/*
 * v1 group logout with id 3 and no fields of its own.
 */
package com.lanvoro.voice.lib.model.msgv1;

import com.lanvoro.voice.lib.model.msg.base.BaseMessage;

/**
 * v1 退出群组
 */
public class Logout extends BaseMessage {

    @Override
    public int getMessageId() {
        return 3;
    }
}
