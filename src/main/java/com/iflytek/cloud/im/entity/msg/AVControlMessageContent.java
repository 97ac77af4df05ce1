/*
 * Carries only the base message keys, and its JSON object goes straight to MessageContent.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONObject;

/**
 * 语音通话控制消息
 */
public class AVControlMessageContent extends MessageContent {

    public AVControlMessageContent(JSONObject obj) {
        super(obj);
    }
}
