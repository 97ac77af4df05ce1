/*
 * Mutable settings object for recording and playback that mixes plain audio values with Android
 * AudioFormat and AudioManager constants.
 */
package com.norletix.audio.model;

import android.media.AudioFormat;
import android.media.AudioManager;

/**
 * 录音/播放参数，默认值为 16000Hz、单声道、16 位的录音
 */
public class AudioParam {

    /**
     * 实时语音每帧的采样数（会话按采样率和编码设为 320 或 160）
     */
    public static int FRAMES_PER_BUFFER = 160;

    /**
     * sampleSizeInHz, channels, the channel masks and audioFormat are independent fields; setting
     * channels to 2 does not change the MONO masks, so change them together.
     */
    public int sampleSizeInHz = 16000;
    public int channels = 1;
    public int bitsPerSample = 16;
    public int channelConfigRecord = AudioFormat.CHANNEL_IN_MONO;
    public int channelConfigPlay = AudioFormat.CHANNEL_OUT_MONO;
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * 每次读取的采样数。取字面值 160 而不是 FRAMES_PER_BUFFER：会话改动那个静态值时录音文件不受影响
     */
    public int framesPerBuffer = 160;
    public int callbackBufferSizeMs = 20;
    public int bufferSizeFactor = 2;
    /**
     * -1 时缓冲区 obtain 出 PCM 数据，其他值出编码数据
     */
    public int bufferCacheAudioFomat = -1;
    public boolean audioBufferSortFlag = true;
    /**
     * 0 = Opus，1 = AMR
     */
    public byte audioCodeFormat = 1;
    public int aecLoopCount = 1;
    /**
     * STREAM_MUSIC sends playback to the media volume stream; setStreamType replaces it.
     */
    public int streamType = AudioManager.STREAM_MUSIC;
    /**
     * 解码缓冲按 framesPerBuffer × codeNum 分配
     */
    public int codeNum = 2;
    /**
     * Unlike the other fields, this one is private and is reached only through its getter and
     * setter.
     */
    private boolean jniPlayRecordFlag = false;

    public void setSampleSizeInHz(int sampleSizeInHz) {
        this.sampleSizeInHz = sampleSizeInHz;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public boolean getJniPlayRecordFlag() {
        return jniPlayRecordFlag;
    }

    public void setJniPlayRecordFlag(boolean jniPlayRecordFlag) {
        this.jniPlayRecordFlag = jniPlayRecordFlag;
    }
}
