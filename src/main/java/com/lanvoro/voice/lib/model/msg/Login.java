/*
 * Room login request, id 1, carrying appId, room and user through RoomMessage.
 */
package com.lanvoro.voice.lib.model.msg;

import com.lanvoro.voice.lib.model.msg.base.RoomMessage;

/**
 * 登录房间
 */
public class Login extends RoomMessage {

    @Override
    public int getMessageId() {
        return 1;
    }
}
