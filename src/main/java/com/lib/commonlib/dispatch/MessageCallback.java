/*
 * Four event channels. onError and onStatus receive a String msg, while onMessage and onSend
 * receive any object.
 */
package com.lib.commonlib.dispatch;

/**
 * SDK 事件回调，由 MessageDispatch 在分发线程上同步调用
 */
public interface MessageCallback {

    void onError(int msgType, Object msg);

    void onMessage(int msgType, Object msg);

    void onSend(boolean isSuc, int msgType, Object msg);

    void onStatus(int msgType, Object msg);
}
