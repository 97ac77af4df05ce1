/*
 * Send outcome for a message: its id on success, or its id with an error code on failure.
 */
package com.iflytek.cloud.im.listener;

/**
 * 发送消息回调：服务器确认（ACK）后 onSuccess，失败或超时 onFaile
 */
public interface SendMessageCallback<T> {
    void onSuccess(T msgId);

    void onFaile(String msgId, int errorCode);
}
