/*
 * Base for attachment bodies. The constructor reads the shared file keys, and msg2String writes
 * them back and then calls processExtend so subclasses add their own keys to the same object.
 * Missing keys become "" through optString. size is read as a string, so a numeric 2048 becomes
 * "2048" and is written back as a string.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附件消息体（图片、语音、视频）：文件id、文件名、大小、md5、格式
 */
public abstract class AttachmentMsg {
    private String fid;
    private String name;
    private String size;
    private String md5;
    private String fmt;

    public AttachmentMsg(JSONObject obj) throws JSONException {
        fid = obj.optString("fid");
        name = obj.optString("name");
        size = obj.optString("size");
        md5 = obj.optString("md5");
        fmt = obj.optString("fmt");
    }

    /**
     * 消息体JSON，与构造方法读取的键相同
     */
    public String msg2String() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fid", fid);
            obj.put("name", name);
            obj.put("size", size);
            obj.put("md5", md5);
            obj.put("fmt", fmt);
            // Runs after the common keys, so a subclass that writes one of the same keys
            // overwrites it.
            processExtend(obj);
        } catch (JSONException e) {
            // A JSONException thrown by a subclass makes the whole body null.
            return null;
        }
        return obj.toString();
    }

    /**
     * 子类写入自己的键
     */
    protected void processExtend(JSONObject exObj) throws JSONException {
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public String getFmt() {
        return fmt;
    }
}
