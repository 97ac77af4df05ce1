/*
 * Immutable JSON request body; ConnectCore.sendRequest posts getBody() to the connection's url.
 */
package com.iflytek.cloud.im.core.entity.request;

/**
 * 经长连接（ConnectCore）发送的请求：JSON请求体
 */
public class MessageRequest {
    private final String body;

    public MessageRequest(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
