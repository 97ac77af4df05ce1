/*
 * Base for the client object that ConnectCore calls back. Subclasses must handle each push and may
 * override the connection-lost and reconnected hooks, which by default only log. release stops
 * ImSession's ack timeouts, then disconnects the current ConnectManager if one exists.
 */
package com.iflytek.cloud.im.core.service;

import com.iflytek.cloud.im.core.entity.packet.PushPacket;
import com.iflytek.cloud.im.core.util.LogDebug;

/**
 * IM客户端基类：长连接（ConnectCore）的回调
 */
public abstract class BaseIMClient {

    /**
     * 收到一条推送
     */
    public abstract void dispatchPush(PushPacket packet);

    /**
     * 长连接断开
     */
    public void onSendError(Exception e) {
        LogDebug.w("BaseIMClient", "connection lost: " + e);
    }

    /**
     * 长连接断开后重新认证成功
     */
    public void onReconnected() {
        LogDebug.i("BaseIMClient", "reconnected");
    }

    /**
     * 断开长连接，取消所有确认超时
     */
    public void release() {
        ImSession.timeoutManager.stop();
        // getInstance may return null when no connection was ever set up.
        if (ConnectManager.getInstance() != null) {
            ConnectManager.getInstance().disconnect();
        }
    }
}
