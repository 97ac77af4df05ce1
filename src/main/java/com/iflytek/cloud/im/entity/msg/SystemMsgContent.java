/*
 * System message that adds nothing to the MessageContent fields parsed from JSON.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemMsgContent extends MessageContent {

    public SystemMsgContent(JSONObject obj) {
        super(obj);
    }
}
