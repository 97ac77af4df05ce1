/*
 * Tracks sent messages by request id between start and stop, reporting those not cancelled in time
 * through the registered callback.
 */
package com.lanvoro.voice.lib.api;

import com.lanvoro.voice.lib.model.msg.base.BaseMessage;

/**
 * 请求超时队列：sendMessage 后若在超时前没有 cancelMessage，则回调 onTimeout
 */
public interface MessageQueue {

    interface MessageQueueCallback {
        void onTimeout(int requestId, BaseMessage msg);
    }

    void cancelMessage(int requestId);

    <Msg extends BaseMessage> void sendMessage(int requestId, Msg msg);

    void setListener(MessageQueueCallback callback);

    void removeAllMessage();

    void start();

    void stop();
}
