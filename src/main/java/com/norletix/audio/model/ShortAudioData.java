package com.norletix.audio.model;

/**
 * PCM 音频数据
 */
public class ShortAudioData extends AudioData<short[]> {
}
