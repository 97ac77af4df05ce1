/*
 * Room logout reply with id 4, pairing with Logout's 3 as LoginRes's 2 pairs with Login's 1.
 */
package com.lanvoro.voice.lib.model.msg;

import com.lanvoro.voice.lib.model.msg.base.ResultMessage;

/**
 * 退出房间应答
 */
public class LogoutRes extends ResultMessage {

    @Override
    public int getMessageId() {
        return 4;
    }
}
