package com.quadatra.speech.jni;

/**
 * 性别识别引擎 libgender.so 的 Jni 接口；库由 RecognitonJniManager 加载
 */
public class SpeechRecognition {

    /**
     * 初始化识别引擎，返回引擎句柄
     */
    public native long gender_recognition_init(int sampleRate, int frameSize, String modelPath);

    public native void gender_recognition_close(long handle);

    /**
     * 识别 wav 文件：1 或 2 为性别，其他值为失败
     */
    public native int gender_recognition_file(String path);

    /**
     * 单帧静音检测：1 为有声，帧数据拷贝到 outPcm
     */
    public native int gender_recognition_frame_vad(long handle, short[] inPcm, short[] outPcm);

    /**
     * 识别 16k pcm 数据：1 或 2 为性别，其他值为失败
     */
    public native int gender_recognition_stream(long handle, short[] pcm16k, int length);

    public native int gender_recognition_wave_write(short[] recbuf, int recLen, short[] audioWrapBuffer, int wrapBufferLen);

    public native long gender_resample_init(int inputRate, int outputRate);

    public native int gender_resample_do(long resampleHandle, short[] inPcm, int inLen, short[] outPcm);

    public native void gender_resample_close(long resampleHandle);

    /**
     * 读 wav 文件头：para 依次为 采样率、通道数、位数、采样点数
     */
    public native int gender_wave_readheader(String wavFile, int[] para);

    public native int gender_wave_writeheader(String fname, int fType, int fSmpRate, int fChannel);
}
