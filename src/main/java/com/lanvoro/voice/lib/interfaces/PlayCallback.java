/*
 * Listener for playback events: start, volume samples with a time value, finish, and errors with a
 * code and text.
 */
package com.lanvoro.voice.lib.interfaces;

/**
 * 语音文件播放回调
 */
public interface PlayCallback {

    void onError(int code, String errorMsg);

    void onFinish();

    void onStart();

    void onVolume(int vol, float time);
}
