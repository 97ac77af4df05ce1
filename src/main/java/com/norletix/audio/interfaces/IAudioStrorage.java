/*
 * Contract for writing audio to a file path: open, write byte arrays or ByteBuffers, close, with
 * enable and isWorking.
 */
package com.norletix.audio.interfaces;

import java.nio.ByteBuffer;

/**
 * 音频数据的储存
 */
public interface IAudioStrorage {
    String getFilePath();

    void setFilePath(String filePath);

    void setAudioErrorCallback(AudioErrorCallback errorCallback);

    void open();

    boolean isWorking();

    void enable(boolean enable);

    void write(byte[] data);

    void write(ByteBuffer buffer);

    void close();
}
