/*
 * Declares the native audio library's interface: a global processing chain set up by init and
 * ended by close, OpenSL ES recording and playback, a resampler, and per-stream codec instances.
 * Each codec or resampler is a long handle returned by a create or open method, passed to the
 * matching run method, and freed by the matching close method. Several methods return extra
 * results through caller-supplied arrays, as AMRDecodeRun does with type[0] and the AAC methods do
 * with config and info.
 */
package com.norletix.audio.codec.interfaces;

import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;

/**
 * 原生音频库的接口：回音消除/AGC/VAD、OpenSL ES 录放、重采样、AMR-NB/AMR-WB/Opus/AAC 编解码。
 * OpenSL ES 的方法返回 0 表示成功
 */
public interface CodecJni {
    /**
     * AudioCodecImpl.init fills these from CodecParam in this order: apmType, sampleSizeInHz,
     * framesPerBuffer, channels, echoLen, agcLevel, vadLevel, nsLevel and jniPlayRecordFlag.
     */
    void init(int type, int sampleRate, int samples, int channels, int echoLen, int agcLevel, int vadLevel, int nsLevel, boolean opslesEnable);

    void bw_run(short[] inBuff, short[] outBuff, int samples);

    /**
     * AudioCodecImpl passes the whole array length as samples, along with the configured channels
     * and echoLen.
     */
    int ProcessCaptureData(short[] buf, int samples, int channels, int echoLen);

    int ProcessRenderData(short[] buf);

    int ProcessRenderData(short[] buf, int samples);

    int AGCAnalogLevel();

    int AGCSetAnalogLevel(int level);

    int VADActiveVoice();

    int VADActiveVoiceRun(short[] buf, int samples);

    long ResampleCreate(int in_rate, int out_rate);

    void ResampleClose(long st);

    int ResampleRun(long st, short[] in, int in_len, short[] out);

    void process_opensles_enable();

    void process_opensles_putplaydata(short[] data, int length);

    int process_opensles_getrecorddata(short[] data);

    void process_opensles_setvolume(int volume);

    void process_opensles_setmute(boolean mute);

    void process_opensles_echo_disable(int disable);

    int process_opensles_recordstart();

    int process_opensles_recordstop();

    int process_opensles_playstart();

    int process_opensles_playstop();

    int process_opensles_isplayrunning();

    int process_opensles_isrecordrunning();

    /**
     * AudioCodecImpl.release calls this. It takes no handle, so codec handles are freed through
     * their own close methods.
     */
    void close();

    long AMRDecodeCreate();

    void AMRDecodeClose(long objData);

    /**
     * type[0] 返回解码出的采样数
     */
    void AMRDecodeRun(long objData, byte[] in, short[] out, int[] type);

    long AMREncodeCreate(int mode);

    void AMREncodeClose(long objData);

    /**
     * AudioCodecImpl passes in.length as data_len and the mode it saved when the handle was
     * created.
     */
    int AMREncodeRun(long objData, short[] in, byte[] out, int data_len, int mode);

    long OpusEncodeCreat(int sampleRate, int channels);

    void OpusEncodeClose(long objData);

    int OpusEncodeRun(long objData, short[] in, byte[] out);

    void OpusEncodeInit(long objData, int complexity, int bitRate);

    long OpusDecodeCreat(int sampleRate);

    void OpusDecodeClose(long objData);

    int OpusDecodeRun(long objData, byte[] in, short[] out);

    /**
     * AudioCodecImpl passes in.length as data_len and CodecParam.amrwbMode, which it reads on each
     * call.
     */
    int AmrwbEncoder_pcm2amr(long objData, short[] in, byte[] out, int data_len, int mode);

    void AmrwbEncoder_close(long objData);

    long AmrwbEncoder_open();

    void AmrwbDecoder_close(long objData);

    long AmrwbDecoder_open();

    int AmrwbDecoder_amr2pcm(long objData, byte[] in, short[] out, int[] type);

    long AACEncoder_open(int sample, int channelConfig, int bitRate, int[] config);

    int AACEncoder_run(long objData, short[] in, int len, byte[] out, int maxLen);

    void AACEncoder_close(long objData);

    long AACDecoder_open();

    void AACDecoder_close(long objData);

    int AACDecoder_run(long objData, byte[] in, int len, int config, short[] out, int[] info);

    /**
     * OpenSL ES 录音数据经此回调（type 2）
     */
    void setAudioDataCallback(AudioDataCallback audioDataCallback);

    /**
     * OpenSL ES 播放从此拉取数据
     */
    void setAudioDataObtain(AudioDataObtain<short[]> audioDataObtain);
}
