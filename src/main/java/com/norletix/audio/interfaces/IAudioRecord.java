/*
 * Recorder contract, generic in the type addData accepts, with separate data, status and error
 * callbacks and start, stop and resume controls.
 */
package com.norletix.audio.interfaces;

import com.norletix.audio.model.AudioParam;

/**
 * 录音器
 */
public interface IAudioRecord<T> {
    void setParam(AudioParam param);

    void setAudioDataCallback(AudioDataCallback callback);

    void setAudioStatusCallback(AudioStatusCallback callback);

    void setAudioErrorCallback(AudioErrorCallback callback);

    void start();

    void stop();

    void resume();

    void addData(T data);
}
