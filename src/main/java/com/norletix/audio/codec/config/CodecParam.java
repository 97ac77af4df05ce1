package com.norletix.audio.codec.config;

/**
 * 编解码及回音消除参数（CodecManager.init 前设置）
 */
public class CodecParam {

    /**
     * AMR-NB 模式 0..7，7 = 12.2k
     */
    public int level = 7;
    /**
     * 100ms AMR-NB 码流的字节数，init 时按 level 计算
     */
    public int amrPerBuffer;
    public int sampleSizeInHz = 16000;
    /**
     * 0 = Opus，1 = AMR（8000Hz 为 AMR-NB，16000Hz 为 AMR-WB）
     */
    public byte audioCodeFormat = 1;
    public int framesPerBuffer = 160;
    public int aecLoopCount = 1;
    public boolean jniPlayRecordFlag = false;

    public int apmType = 0;
    public int channels = 1;
    /**
     * 回音尾长（ms）
     */
    public int echoLen = 200;
    public int agcLevel = 0;
    public int vadLevel = 1;
    public int nsLevel = 1;
    public int opusComplexity = 5;
    public int opusBitRate = 16000;
    /**
     * AMR-WB 模式 0..8，8 = 23.85k
     */
    public int amrwbMode = 8;
}
