/*
 * Mutable PCM format with defaults of 16 kHz, 2-byte samples and 2-byte frames, which is 16-bit
 * mono.
 */
package com.iflytek.cloud.im.record;

/**
 * PCM格式：采样率，每个采样的字节数，每帧字节数（单声道时与采样相同）
 */
public class AudioConfig {
    public int sampleRate = 16000;
    public int sampleWidth = 2;
    public int frameWidth = 2;
}
