/*
 * Abstract frame holder for the PCM and encoded subclasses, which fix T to short[] and byte[]. It
 * carries the payload with its user context, encoding type, time stamp, sample rate, level,
 * agvPower and num, each as a plain get/set pair.
 */
package com.norletix.audio.model;

/**
 * 一帧音频数据及其所属用户（context）、编码类型、时间戳等
 */
public abstract class AudioData<T> {

    /**
     * Every field starts as null or zero until it is set.
     */
    private T data;
    private String context;
    private byte voiceEncodeType;
    private long timeStamp;
    private int sampleRate;
    private int level;
    private float agvPower;
    private int num;

    public T getData() {
        return data;
    }

    /**
     * Stores the caller's reference, not a copy, so later writes to that array show through
     * getData.
     */
    public void setData(T data) {
        this.data = data;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public byte getVoiceEncodeType() {
        return voiceEncodeType;
    }

    public void setVoiceEncodeType(byte voiceEncodeType) {
        this.voiceEncodeType = voiceEncodeType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getAgvPower() {
        return agvPower;
    }

    public void setAgvPower(float agvPower) {
        this.agvPower = agvPower;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
