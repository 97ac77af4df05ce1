/*
 * Holds a notice that the other side has read up to a sequence number. The number is parsed from,
 * and written back to, the JSON key updateSeqID, alongside the MessageContent fields.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对方已读通知：sender 已读到 updateSeqID
 */
public class OtherSideReadedNotifyMsg extends MessageContent {
    private long updateSeqID;

    public OtherSideReadedNotifyMsg(JSONObject obj) {
        super(obj);
        updateSeqID = obj.optLong("updateSeqID");
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return super.toJson().put("updateSeqID", updateSeqID);
    }

    public long getUpdateSeqID() {
        return updateSeqID;
    }
}
