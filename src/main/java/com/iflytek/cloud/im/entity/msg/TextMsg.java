/*
 * Immutable text body; a missing text key gives an empty string under org.json optString.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONObject;

/**
 * 文本消息体：{"text":...}
 */
public class TextMsg {
    private final String text;

    public TextMsg(JSONObject obj) {
        text = obj.optString("text");
    }

    public String getText() {
        return text;
    }
}
