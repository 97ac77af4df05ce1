/*
 * Image body made of the attachment keys plus width under "w" and height under "h", each 0 when
 * absent.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片消息体：附件键加宽 w、高 h
 */
public class ImageMsg extends AttachmentMsg {
    private final int width;
    private final int height;

    public ImageMsg(JSONObject obj) throws JSONException {
        super(obj);
        width = obj.optInt("w");
        height = obj.optInt("h");
    }

    @Override
    protected void processExtend(JSONObject exObj) throws JSONException {
        // Adds w and h after the common attachment keys, so msg2String round-trips them.
        exObj.put("w", width);
        exObj.put("h", height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
