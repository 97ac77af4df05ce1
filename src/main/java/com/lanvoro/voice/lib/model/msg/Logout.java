/*
 * Room logout request with id 3, carrying only RoomMessage's appId, room and user.
 */
package com.lanvoro.voice.lib.model.msg;

import com.lanvoro.voice.lib.model.msg.base.RoomMessage;

/**
 * 退出房间
 */
public class Logout extends RoomMessage {

    @Override
    public int getMessageId() {
        return 3;
    }
}
