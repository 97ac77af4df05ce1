/*
 * Query with id 9 and no fields; it extends BaseMessage, so it carries no room or user.
 */
package com.lanvoro.voice.lib.model.msg;

import com.lanvoro.voice.lib.model.msg.base.BaseMessage;

/**
 * 查询麦上用户列表（本地应答，id 16）
 */
public class MicQueryList extends BaseMessage {

    @Override
    public int getMessageId() {
        return 9;
    }
}
