/*
 * Immutable holder for the JSON text of one pushed message, which ContentStore.save parses.
 */
package com.iflytek.cloud.im.core.entity.packet;

/**
 * 长连接收到的一条推送：ImMessage 的JSON文本
 */
public class PushPacket {
    private final String body;

    public PushPacket(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Returns the raw body so log lines show the whole push.
        return body;
    }
}
