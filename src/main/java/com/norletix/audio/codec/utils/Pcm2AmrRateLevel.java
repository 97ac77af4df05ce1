/*
 * Maps an AMR-NB mode to the byte count of 100 ms of stream; for example, mode 7 gives 32 × 5 =
 * 160, and mode 9 is clamped to 7.
 */
package com.norletix.audio.codec.utils;

/**
 * AMR-NB 模式（0..7，4.75k..12.2k）与码流大小的对应
 */
public class Pcm2AmrRateLevel {

    /**
     * 每帧（20ms）字节数，含 1 字节帧头（RFC 4867 存储格式）
     */
    private static final int[] FRAME_BYTES = {13, 14, 16, 18, 20, 21, 27, 32};

    /**
     * 100ms（5 帧）的字节数；超出范围的模式按 12.2k
     */
    public static int getBytesPer100Ms(int level) {
        if (level < 0 || level >= FRAME_BYTES.length) {
            level = FRAME_BYTES.length - 1;
        }
        return FRAME_BYTES[level] * 5;
    }
}
