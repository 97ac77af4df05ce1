/*
 * Player contract whose PCM comes from the AudioDataObtain source; its status and data callbacks
 * receive its events, and start and stop bracket playback.
 */
package com.norletix.audio.interfaces;

import com.norletix.audio.model.AudioParam;

/**
 * 播放器，从 AudioDataObtain 拉取 PCM 播放
 */
public interface IAudioPlayer {
    void setParam(AudioParam param);

    void setAudioDataObtain(AudioDataObtain<short[]> obtain);

    void setAudioStatusCallback(AudioStatusCallback callback);

    void setAudioDataCallback(AudioDataCallback callback);

    void start();

    void stop();
}
