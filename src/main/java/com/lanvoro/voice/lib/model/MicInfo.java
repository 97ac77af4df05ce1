/*
 * Plain record of one user's mic state in a room, used as the element type of MicQueryListRes's
 * list.
 */
package com.lanvoro.voice.lib.model;

/**
 * 麦上用户，micStatus 1 为在麦上
 */
public class MicInfo {

    /**
     * The int default 0 is not 1, so a freshly built MicInfo reads as not on the mic.
     */
    private int micStatus;

    private String roomId;

    private String userId;

    public int getMicStatus() {
        return micStatus;
    }

    public void setMicStatus(int micStatus) {
        this.micStatus = micStatus;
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
