/*
 * Holds the voice result attached to a text message. parseJson fills the file id, local file name
 * and duration from JSON, and toString writes them back under the same keys, so the two
 * round-trip.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本消息附带的语音结果：文件id、本地文件名、时长
 */
public class PostRltVoice {
    private String fid;
    private String localName;
    private int duration;

    public void parseJson(JSONObject obj) {
        fid = obj.optString("fid");
        localName = obj.optString("localName");
        // Duration uses the short key dur, and a missing key gives 0.
        duration = obj.optInt("dur");
    }

    public String getPostRlt_fid() {
        return fid;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("fid", fid).put("localName", localName)
                    .put("dur", duration).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
