/*
 * Per-user FIFO of frames that threads can offer to and poll from without locking.
 */
package com.norletix.audio.model;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 单个用户已取出的帧队列（先进先出）
 */
public class ByteAudioCacheData {

    private final ConcurrentLinkedQueue<byte[]> frames = new ConcurrentLinkedQueue<>();

    public void put(byte[] data) {
        // ConcurrentLinkedQueue rejects null, so put(null) throws NullPointerException.
        frames.offer(data);
    }

    /**
     * 队列为空时返回 null
     */
    public byte[] poll() {
        return frames.poll();
    }
}
