/*
 * Read receipt content. Senders use the no-argument constructor and fill fields through setters,
 * as MessageBuilder does; parsing uses the JSON constructor.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONObject;

/**
 * 已读回执：已读到会话 receiver（recvType 决定单聊或群）中的 seqID
 */
public class ReadedReceiptMsg extends MessageContent {

    public ReadedReceiptMsg() {
        super();
    }

    public ReadedReceiptMsg(JSONObject obj) {
        super(obj);
    }
}
