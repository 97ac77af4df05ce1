/*
 * Mutable holder for user, room and app identifiers, an env number, a sample rate and an audio
 * format byte. Each setter stores its argument unchecked, so a field never set reads back as null
 * for strings and 0 for numbers.
 */
package org.cocos2dx.lua;

public class Info {
    private String userId;
    private String roomId;
    private String appId;
    private int env;
    private int sampleRate;
    /**
     * Stored as a byte, so only values from -128 to 127 can be held.
     */
    private byte audioFormat;


    public String getAppId() {
        return appId;
    }
    public byte getAudioFormat() {
        return audioFormat;
    }

    public int getEnv() {
        return env;
    }

    public String getRoomId() {
        return roomId;
    }
    public int getSampleRate() {
        return sampleRate;
    }
    public String getUserId() {
        return userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
    public void setAudioFormat(byte audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setEnv(int env) {
        this.env = env;
    }
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
