/*
 * Adds appId, room id and user id to requests and notices; all three are plain strings with no
 * checks and stay null until set.
 */
package com.lanvoro.voice.lib.model.msg.base;

/**
 * 带房间信息的消息：appId、房间id、用户id
 */
public abstract class RoomMessage extends BaseMessage {

    private String appId;

    private String roomId;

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
