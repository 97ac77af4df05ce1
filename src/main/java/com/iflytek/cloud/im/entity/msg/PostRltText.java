/*
 * Holds the text result attached to a voice message. getText returns null until parseJson has run.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONObject;

/**
 * 语音消息附带的文本结果
 */
public class PostRltText {
    private String text;

    public void parseJson(JSONObject obj) {
        text = obj.optString("text");
    }

    public String getText() {
        return text;
    }
}
