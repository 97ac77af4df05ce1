/*
 * Wraps the native SpeechRecognition binding. init loads the "gender" native library and opens one
 * engine handle at 16000 Hz. release closes that handle and resets it to -1, so init and release
 * can repeat. The other methods forward to SpeechRecognition. Of those, only frame VAD and
 * getHandler use the stored handle. They all need init to have created speechRecognition first, or
 * they throw NullPointerException.
 */
package com.quadatra.speech.recognition.task;

import com.quadatra.speech.jni.SpeechRecognition;
import com.lib.commonlib.utils.MLog;

/**
 * 识别 Jni 管理
 */

public class RecognitonJniManager {

    //加载so 是否成功的标识
    private boolean loadSoFlag = false;
    private SpeechRecognition speechRecognition;

    /**
     * -1 means no open handle. volatile makes a handle written on one thread visible to other
     * threads.
     */
    private volatile long speechRecognitionHandle = -1;


    /**
     * Both steps are guarded, so a repeated init reuses the existing object and handle. The engine
     * sample rate is fixed at 16000 whatever the caller does.
     */
    private void initRecognition(String modelFilePath, int frameSize) {
        if (speechRecognition == null) {
            speechRecognition = new SpeechRecognition();
        }
        if (speechRecognitionHandle == -1) {
            speechRecognitionHandle = speechRecognition.gender_recognition_init(16000, frameSize, modelFilePath);
            MLog.i("initRecognition  handle :" + speechRecognitionHandle);
        }
    }

    private void releaseRecognition() {
        // Returns early if nothing was opened, so releasing before init, or releasing twice, does
        // nothing.
        if (speechRecognition == null || speechRecognitionHandle == -1) {
            return;
        }
        MLog.i("releaseRecognition  handle :" + speechRecognitionHandle);
        speechRecognition.gender_recognition_close(speechRecognitionHandle);
        // Resetting the handle lets a later init open a fresh one.
        speechRecognitionHandle = -1;
    }

    /**
     * File recognition takes no engine handle.
     */
    public int gender_recognition_file(String filePath) {
        return speechRecognition.gender_recognition_file(filePath);
    }

    public int gender_recognition_frame_vad(short[] inPcm, short[] outPcm) {
        return speechRecognition.gender_recognition_frame_vad(speechRecognitionHandle, inPcm, outPcm);
    }

    /**
     * The samplerate argument is not passed on. The handle used is the one the caller gives.
     */
    public int gender_recognition_stream(long handle, short[] pcm16k, int length, int samplerate) {
        return speechRecognition.gender_recognition_stream(handle, pcm16k, length);
    }

    public int gender_recognition_wave_write(short[] recbuf, int recLen, short[] audioWrapBuffer, int wrapBufferLen) {
        return speechRecognition.gender_recognition_wave_write(recbuf, recLen, audioWrapBuffer, wrapBufferLen);
    }

    public void gender_resample_close(long resampleHandle) {
        speechRecognition.gender_resample_close(resampleHandle);
    }

    public long gender_resample_init(int usInputRate, int usOutputRate) {
        return speechRecognition.gender_resample_init(usInputRate, usOutputRate);
    }

    public int gender_resample_run(long resampleHandle, short[] in_pcm, int in_len, short[] out_pcm) {
        return speechRecognition.gender_resample_do(resampleHandle, in_pcm, in_len, out_pcm);
    }

    public int gender_wave_readheader(String wavFile, int[] para) {
        return speechRecognition.gender_wave_readheader(wavFile, para);
    }

    public int gender_wave_writeheader(String fname, int f_type, int f_smp_rate, int f_channel) {
        return speechRecognition.gender_wave_writeheader(fname, f_type, f_smp_rate, f_channel);
    }

    /**
     * The path argument is ignored. Returns the stored handle, or -1 if none is open.
     */
    public long getHandler(String path) {
        return speechRecognitionHandle;
    }

    /**
     * 初始化识别引擎 和 加载模型
     *
     * @param modelFilePath
     * @param frameSize
     */
    public void init(String modelFilePath, int frameSize) {
        try {
            // A load failure throws UnsatisfiedLinkError, which is caught below. The flag lets
            // callers check isRecognitionValid before making native calls.
            System.loadLibrary("gender");
            loadSoFlag = true;
            //初始化 引擎
            initRecognition(modelFilePath, frameSize);
        } catch (UnsatisfiedLinkError error) {
            // On failure initRecognition is skipped, so the handle stays -1.
            loadSoFlag = false;
            error.printStackTrace();
            MLog.e("loadSo erro ", error);
        }
    }

    /**
     * Reports only whether the library loaded, not whether a handle was opened.
     */
    public boolean isRecognitionValid() {
        return loadSoFlag;
    }

    public void release() {
        releaseRecognition();
    }
}
