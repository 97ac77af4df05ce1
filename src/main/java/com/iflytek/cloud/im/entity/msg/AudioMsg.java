/*
 * Audio body made of the attachment keys plus a duration under "dur", which processExtend writes
 * back.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音消息体：附件键加时长 dur
 */
public class AudioMsg extends AttachmentMsg {
    private final int duration;

    public AudioMsg(JSONObject obj) throws JSONException {
        super(obj);
        // optInt gives 0 for a missing or non-numeric dur.
        duration = obj.optInt("dur");
    }

    @Override
    protected void processExtend(JSONObject exObj) throws JSONException {
        exObj.put("dur", duration);
    }

    public int getDuration() {
        return duration;
    }
}
