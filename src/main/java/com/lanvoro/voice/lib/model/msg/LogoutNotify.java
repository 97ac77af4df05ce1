/*
 * Leave notice with id 21, the counterpart of LoginNotify's 20, with no fields of its own.
 */
package com.lanvoro.voice.lib.model.msg;

import com.lanvoro.voice.lib.model.msg.base.RoomMessage;

/**
 * 其他成员离开房间的通知
 */
public class LogoutNotify extends RoomMessage {

    @Override
    public int getMessageId() {
        return 21;
    }
}
