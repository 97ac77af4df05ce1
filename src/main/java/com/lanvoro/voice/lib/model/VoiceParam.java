/*
 * Holds the audio and environment settings: the Android audio stream type, an environment code, a
 * sample size, an audio format code and a version code. Public constants name the environment,
 * version and format values. Instances come from create(), chained Builder setters and builder(),
 * or from the public constructor given a Builder. The Builder's field defaults equal the outer
 * class's, so options left unset keep the documented defaults. After building, every option can
 * still be changed through the instance setters, and no setter checks its value against the
 * constants.
 */
package com.lanvoro.voice.lib.model;

import android.media.AudioManager;

public class VoiceParam {

    /**
     * 测试环境
     */
    public static final int ENV_TEST = 0;
    /**
     * 生产环境（国内）
     */
    public static final int ENV_PRODUCT_INLAND = 1;
    /**
     * SDK版本
     * <p>
     * [1] : VERSION_1 版本1
     * [2] : VERSION_2 版本2
     */
    public static final int VERSION_1 = 1;
    public static final int VERSION_2 = 2;
    /**
     * 音频格式
     */
    public static final byte AUDIO_FORMAT_OPUS = 0;
    public static final byte AUDIO_FORMAT_AMR = 1;
    /**
     * 音频流类型，默认是3
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    /**
     * 环境选择,默认为生产环境
     */
    private int env = ENV_PRODUCT_INLAND;
    /**
     * 录音采样率,默认为16000
     */
    private int sampleSize = 16000;
    /**
     * 音频格式,默认为AMR格式
     */
    private byte audioFormat = AUDIO_FORMAT_AMR;
    /**
     * SDK版本，默认为版本2
     * <p>
     * [1] : VERSION_1 版本1
     * [2] : VERSION_2 版本2
     */
    private int version = VERSION_2;

    private VoiceParam() {
    }

    /**
     * Public, so a Builder can also be passed in directly; all five options are copied at that
     * moment, and later builder changes do not reach this instance.
     */
    public VoiceParam(Builder builder) {
        this.streamType = builder.streamType;
        this.env = builder.env;
        this.audioFormat = builder.audioFormat;
        this.sampleSize = builder.sampleSize;
        this.version = builder.version;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        /**
         * 音频流类型，默认是3
         */
        private int streamType = AudioManager.STREAM_MUSIC;
        /**
         * 环境选择,默认为生产环境
         */
        private int env = ENV_PRODUCT_INLAND;
        /**
         * 录音采样率,默认为16000
         */
        private int sampleSize = 16000;
        /**
         * 音频格式,默认为AMR格式
         */
        private byte audioFormat = AUDIO_FORMAT_AMR;
        /**
         * SDK版本，默认为版本2
         * <p>
         * [1] : VERSION_1 版本1
         * [2] : VERSION_2 版本2
         */
        private int version = VERSION_2;

        /**
         * Each call makes a new, independent instance, so the same builder can be reused or
         * adjusted between builds.
         */
        public VoiceParam builder() {
            return new VoiceParam(this);
        }

        public Builder setAudioFormat(byte audioFormat) {
            this.audioFormat = audioFormat;
            return this;
        }

        /**
         * The value is stored as given; for example, setEnv(5) is accepted even though only 0 and
         * 1 are named.
         */
        public Builder setEnv(int env) {
            this.env = env;
            return this;
        }

        public Builder setSampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
            return this;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

    }

    public byte getAudioFormat() {
        return audioFormat;
    }

    public int getEnv() {
        return env;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public int getStreamType() {
        return streamType;
    }

    public int getVersion() {
        return version;
    }

    public void setAudioFormat(byte audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
