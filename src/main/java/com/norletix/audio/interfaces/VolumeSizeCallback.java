/*
 * Reports a change in a user's playback volume, keyed by user id.
 */
package com.norletix.audio.interfaces;

/**
 * 用户播放音量（0..1）变化
 */
public interface VolumeSizeCallback {
    void onVolumeLevel(String userId, float level);
}
