/*
 * Receives synced messages as a varargs batch, or a failure reason with a code.
 */
package com.iflytek.cloud.im.listener;

import com.iflytek.cloud.im.entity.msg.MessageContent;

/**
 * 消息同步监听
 */
public interface SyncListener {
    void onMessages(MessageContent... message);

    void onFailed(String reason, int code);
}
