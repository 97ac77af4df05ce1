/*
 * Sums PCM frames sample by sample into a buffer the caller supplies.
 */
package com.norletix.audio.mix;

import com.norletix.audio.utils.AudioDataUtils;

import java.util.List;

/**
 * 混音
 */
public class Mix {

    /**
     * 把各帧的前 length 个采样逐点相加并限幅，结果写入 out 并返回。短于 length 的帧按 0 补齐
     */
    public static short[] mixAudio(List<short[]> frames, int length, short[] out) {
        // out must hold at least length samples. With values 30000 and 10000 at one index, the int
        // sum 40000 is clipped to 32767; an empty list gives zeros.
        for (int i = 0; i < length; i++) {
            int sum = 0;
            for (short[] frame : frames) {
                if (i < frame.length) {
                    sum += frame[i];
                }
            }
            out[i] = AudioDataUtils.clip(sum);
        }
        return out;
    }
}
