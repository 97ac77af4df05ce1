package com.norletix.audio.interfaces;

/**
 * 音频数据回调。type：2 = short[] PCM，4 = 编码后的 byte[]；level 为音量等级
 */
public interface AudioDataCallback {
    void onData(int type, Object data, int level);
}
