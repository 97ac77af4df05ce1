/*
 * Builds outgoing messages. Read-receipt content is filled through ReadedReceiptMsg setters, and
 * the ImMessage envelopes differ only in their second constructor argument and in a device tag
 * chosen from isPad.
 */
package com.iflytek.cloud.im.utils;

import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.entity.msg.ReadedReceiptMsg;

/**
 * 构建发送的消息信封
 */
public class MessageBuilder {

    /**
     * 已读回执内容：已读到会话 targetId 中的 seqId
     */
    public static MessageContent buildReadReceiptContent(int recvType, String targetId, long seqId) {
        ReadedReceiptMsg content = new ReadedReceiptMsg();
        content.setRecvType(recvType);
        content.setReceiver(targetId);
        content.setSeqID(seqId);
        return content;
    }

    public static ImMessage buildReadReceiptMessage(boolean isPad, String appId, String content) {
        // Differs from buildGernalMessage only in the second constructor argument, which is 3 here
        // and 1 there.
        return new ImMessage(1, 3, appId, isPad ? "pad" : "phone", content);
    }

    public static ImMessage buildGernalMessage(boolean isPad, String appId, String content) {
        // Null content yields null instead of an envelope.
        if (content == null) {
            return null;
        }
        return new ImMessage(1, 1, appId, isPad ? "pad" : "phone", content);
    }
}
