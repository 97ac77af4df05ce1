/*
 * Wraps each raw push string from the long connection in a PushPacket and hands it to whatever
 * client ConnectCore returns at that moment. With no client, the push is dropped.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;

import com.iflytek.cloud.im.core.entity.packet.PushPacket;
import com.iflytek.cloud.im.core.util.LogDebug;

/**
 * 把长连接收到的推送交给客户端
 */
public class PushMessageHandler {
    private final ConnectCore connectCore;

    public PushMessageHandler(Context context, ConnectCore connectCore) {
        this.connectCore = connectCore;
    }

    public void onPush(String raw) {
        BaseIMClient client = connectCore.getClient();
        if (client == null) {
            // A push that arrives with no client is discarded, not queued.
            return;
        }
        try {
            client.dispatchPush(new PushPacket(raw));
        } catch (RuntimeException e) {
            LogDebug.e("PushMessageHandler", "dispatch failed: " + raw, e);
        }
    }
}
