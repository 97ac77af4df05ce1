package com.norletix.audio.model;

/**
 * 编码后的音频数据
 */
public class ByteAudioData extends AudioData<byte[]> {
}
