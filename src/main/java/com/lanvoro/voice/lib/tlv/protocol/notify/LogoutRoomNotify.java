/*
 * Room-exit notice, module 1 and code 9, with the same layout as the entry notice: roomId at tag 1
 * and userId at tag 2, with no appId.
 */
package com.lanvoro.voice.lib.tlv.protocol.notify;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.annotation.TlvMsg;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 成员离开房间的通知
 */
@TlvMsg(moduleId = 1, msgCode = 9)
public class LogoutRoomNotify extends TlvSignal {

    @TlvField(1)
    private String roomId;

    @TlvField(2)
    private String userId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
