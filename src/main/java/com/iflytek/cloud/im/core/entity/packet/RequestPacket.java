/*
 * Pairs an endpoint address with its JSON body. The body is held by the MessageRequest superclass,
 * so a packet can be passed wherever a MessageRequest is accepted, such as
 * ConnectCore.sendRequest.
 */
package com.iflytek.cloud.im.core.entity.packet;

import com.iflytek.cloud.im.core.entity.request.MessageRequest;

/**
 * HTTP请求包：地址 + JSON请求体
 */
public class RequestPacket extends MessageRequest {
    private final String url;

    public RequestPacket(String url, String body) {
        super(body);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // The address, a space, then the body, for logging.
        return url + " " + getBody();
    }
}
