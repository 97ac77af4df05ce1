/*
 * Converts little-endian PCM bytes into 16-bit samples.
 */
package com.lanvoro.voice.lib.audio;

import com.norletix.audio.interfaces.AudioDataTransform;

//PCM 字节（小端）转 short
class BytesDataTransform implements AudioDataTransform<byte[], short[]> {

	final VoiceEngine engine;

	BytesDataTransform(VoiceEngine engine) {
		this.engine = engine;
	}

	@Override
	public int transform(byte[] input, short[] output) {
		// Converts only whole samples that fit in output; an odd trailing byte is dropped.
		int len = Math.min(input.length / 2, output.length);
		for (int i = 0; i < len; i++) {
			// The low byte is masked to stay unsigned while the high byte keeps its sign; bytes
			// 0x34, 0x12 give 0x1234.
			output[i] = (short) ((input[2 * i] & 0xFF) | (input[2 * i + 1] << 8));
		}
		return len;
	}
}
