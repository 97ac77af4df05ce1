/*
 * PCM helpers that compute a loudness level and scale or clip samples to 16 bits.
 */
package com.norletix.audio.utils;

/**
 * PCM 工具：音量等级、音量调整
 */
public class AudioDataUtils {

    /**
     * 音量等级 0..10：按帧的均方根，-60 dBFS 及以下为 0，每 6 dB 一级，满幅为 10
     */
    public static int computeLevel(short[] data) {
        if (data == null || data.length == 0) {
            return 0;
        }
        double sum = 0;
        for (short s : data) {
            // The squares are summed in a double, because many squares near 2^30 would overflow an
            // int.
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / data.length);
        if (rms < 1) {
            return 0;
        }
        double db = 20 * Math.log10(rms / Short.MAX_VALUE);
        // Example: an rms of 1000 is about -30.3 dBFS, and 29.7 / 6 rounds to level 5.
        return (int) Math.max(0, Math.min(10, Math.round((db + 60) / 6)));
    }

    /**
     * out[i] = in[i] × volume，超出 16 位范围的取边界值；in 和 out 可以是同一个数组
     */
    public static void adjustVolume(short[] in, short[] out, float volume) {
        int n = Math.min(in.length, out.length);
        for (int i = 0; i < n; i++) {
            // Example: 20000 × 2.0 = 40000, which is clipped to 32767.
            out[i] = clip(Math.round(in[i] * volume));
        }
    }

    public static short clip(int value) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
    }
}
