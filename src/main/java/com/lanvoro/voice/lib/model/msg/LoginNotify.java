/*
 * Join notice with id 20 that reuses RoomMessage's appId, room and user fields.
 */
package com.lanvoro.voice.lib.model.msg;

import com.lanvoro.voice.lib.model.msg.base.RoomMessage;

/**
 * 其他成员进入房间的通知
 */
public class LoginNotify extends RoomMessage {

    @Override
    public int getMessageId() {
        return 20;
    }
}
