/*
 * Reads cMsgID, seqID and sendTime as required keys, so an ACK missing any of them throws
 * JSONException.
 */
package com.iflytek.cloud.im.entity.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器对发送消息的确认：cMsgID、seqID、sendTime
 */
public class ACKMsg extends MessageContent {

    public ACKMsg(JSONObject obj) throws JSONException {
        super(obj);
        // super has already read these with optional defaults; the get calls overwrite them and
        // enforce that they are present.
        setCMsgID(obj.getString("cMsgID"));
        setSeqID(obj.getLong("seqID"));
        setSendTime(obj.getLong("sendTime"));
    }
}
