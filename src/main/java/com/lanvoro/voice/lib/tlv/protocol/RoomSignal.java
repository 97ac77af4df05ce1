/*
 * Abstract base for room-scoped requests that serializes appId, roomId and userId at fixed tags
 * ahead of each subclass's own fields.
 */
package com.lanvoro.voice.lib.tlv.protocol;

import com.renvatec.tlv.annotation.TlvField;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 带房间信息的信令（tag 1-3），子类的 tag 从 4 开始
 */
public abstract class RoomSignal extends TlvSignal {

    /**
     * If a subclass declared a field with tag 1, 2 or 3, it would clash with these fields on the
     * wire.
     */
    @TlvField(1)
    private String appId;

    @TlvField(2)
    private String roomId;

    @TlvField(3)
    private String userId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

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
