/*
 * Native jitter buffer addressed by the long handle from audio_buffer_init and freed by
 * audio_buffer_destroy; packets go in with put and come out with get.
 */
package com.norletix.audio.interfaces;

/**
 * 原生抖动缓冲（speex jitter_buffer 语义）。request 0 = SET_MARGIN；get 返回 0 表示取到数据，
 * 调用前 len 为 data 的容量，返回后为实际长度
 */
public interface JitterBuffer {

    /**
     * One object serves both directions: put reads it, and get fills it in place.
     */
    class JitterBufferPackage {
        public byte[] data;
        public int len;
        public int timestamp;
        public int span;
        public short sequence;
        public int user_data;
    }

    long audio_buffer_init(int stepSize);

    void audio_buffer_destroy(long handle);

    /**
     * value is an array so that the native side can read or write value[0].
     */
    int audio_buffer_ctl(long handle, int request, int[] value);

    void audio_buffer_put(long handle, JitterBufferPackage packet);

    int audio_buffer_get(long handle, JitterBufferPackage packet, int desiredSpan, int[] startOffset);

    int audio_buffer_update_delay(long handle, JitterBufferPackage packet, int[] startOffset);

    void audio_buffer_tick(long handle);
}
