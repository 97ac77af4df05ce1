/*
 * Receives an error code and message from the audio components.
 */
package com.norletix.audio.interfaces;

/**
 * 错误回调
 */
public interface AudioErrorCallback {
    void onError(int code, String msg);
}
