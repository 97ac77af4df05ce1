/*
 * Singleton fan-out. Each dispatch method loops over the registered callbacks in registration
 * order and calls one MessageCallback method on each, on the calling thread.
 */
package com.lib.commonlib.dispatch;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把 SDK 事件分发给所有已注册的 MessageCallback（在调用者线程上同步回调）
 */
public class MessageDispatch {

    private static final MessageDispatch instance = new MessageDispatch();

    /**
     * Copy-on-write, so a callback may add or remove itself during a dispatch while the running
     * loop keeps iterating its snapshot.
     */
    private final CopyOnWriteArrayList<MessageCallback> callbacks = new CopyOnWriteArrayList<MessageCallback>();

    private MessageDispatch() {
    }

    public static MessageDispatch getInstance() {
        return instance;
    }

    public void addMessageCallback(MessageCallback callback) {
        if (callback != null) {
            // Adding the same callback twice does nothing, so each callback receives an event
            // once. A null callback is ignored.
            callbacks.addIfAbsent(callback);
        }
    }

    public void removeMessageCallback(MessageCallback callback) {
        callbacks.remove(callback);
    }

    public void dispatchMessage(int msgType, Object msg) {
        // An exception thrown by one callback ends the loop, and the callbacks after it miss that
        // event.
        for (MessageCallback callback : callbacks) {
            callback.onMessage(msgType, msg);
        }
    }

    /**
     * 请求的发送结果
     */
    public void dispatchMessage(boolean success, int msgType, Object msg) {
        for (MessageCallback callback : callbacks) {
            callback.onSend(success, msgType, msg);
        }
    }

    public void dispatchError(int code, String msg) {
        for (MessageCallback callback : callbacks) {
            callback.onError(code, msg);
        }
    }

    public void dispatchStatus(int status, String msg) {
        for (MessageCallback callback : callbacks) {
            callback.onStatus(status, msg);
        }
    }
}
