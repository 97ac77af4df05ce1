/*
 * Envelope sent over the long connection, holding the service type, cmd, app id, device type and
 * the content JSON as text. getMessageObject fills it from a parsed JSON object. json2String
 * rebuilds the JSON text and nests content as an object when it looks like one, so it is not sent
 * as an escaped string.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息信封
 * serviceType 1（用户消息）：cmd 1 聊天消息，2 ACK，3 已读回执，4 对方已读通知，5 提示，6 音视频控制，7 系统消息；
 * serviceType 2（群通知）：cmd 为群通知类型 1..14。content 为消息内容JSON。
 */
public class ImMessage {
    private int serviceType;
    private int cmd;
    private String appId;
    // "pad" 或 "phone"
    private String dvcType;
    private String content;

    public ImMessage() {
    }

    public ImMessage(int serviceType, int cmd, String appId, String dvcType, String content) {
        this.serviceType = serviceType;
        this.cmd = cmd;
        this.appId = appId;
        this.dvcType = dvcType;
        this.content = content;
    }

    /**
     * 从JSON读取；content 可以是JSON对象或字符串
     */
    public void getMessageObject(JSONObject obj) {
        serviceType = obj.optInt("serviceType");
        cmd = obj.optInt("cmd");
        // The wire key is lowercase "appid" in both directions.
        appId = obj.optString("appid");
        dvcType = obj.optString("dvcType");
        // optString returns a nested object's JSON text, so content is a string either way, and a
        // missing key gives "".
        content = obj.optString("content");
    }

    /**
     * JSON文本，content 为JSON对象时以对象嵌入
     */
    public String json2String() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("serviceType", serviceType);
            obj.put("cmd", cmd);
            obj.put("appid", appId);
            obj.put("dvcType", dvcType);
            Object body = content;
            // Tests for a leading brace after trimming: {"a":1} is embedded as an object, while
            // hello stays a string. A brace-led string that fails to parse makes the whole method
            // return null.
            if (content != null && content.trim().startsWith("{")) {
                body = new JSONObject(content);
            }
            // A null content removes the key, so the output then has no content field.
            obj.put("content", body);
        } catch (JSONException e) {
            return null;
        }
        return obj.toString();
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getCmd() {
        return cmd;
    }

    public String getAppId() {
        return appId;
    }

    public String getDvcType() {
        return dvcType;
    }

    public String getContent() {
        return content;
    }
}
