package com.lanvoro.voice.lib.contants;

/**
 * 登录房间时上报的音频格式和采样率（init 时由 VoiceParam 设置）
 */
public class VoiceLoginConstant {

    public static byte audioFormat = 1;

    public static int sampleRate = 16000;
}
