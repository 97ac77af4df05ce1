/*
 * Reports each user's speaking level, keyed by user id.
 */
package com.norletix.audio.interfaces;

/**
 * 用户说话音量等级（0..10）
 */
public interface VolumeCallback {
    void onVolumeLevel(String userId, int level);
}
