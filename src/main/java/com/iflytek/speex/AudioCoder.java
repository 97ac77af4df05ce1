/*
 * Encodes chunks of 16-bit PCM into Speex frames, carrying an incomplete frame's bytes over to the
 * next call. Each instance owns one encoder, created lazily on the first encode and dropped after
 * a call with isLast, so the following call starts a fresh stream.
 */
package com.iflytek.speex;

import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;

/**
 * PCM（16kHz、16位、单声道）编码为Speex宽带帧，编码器为 JSpeex（Debian libjspeex-java）。
 * 输出为原始帧的顺序拼接（固定码率，每帧长度相同）。不足一帧的数据留到下一次；
 * isLast 时补零编完最后一帧，并为下一段音频重置编码器。
 */
public class AudioCoder {
	/** 宽带模式 */
	private static final int MODE_WIDEBAND = 1;
	private static final int QUALITY = 8;
	private static final int SAMPLE_RATE = 16000;

	public static class EncodeResult {
		public byte[] buffer;
	}

	private SpeexEncoder encoder;
	private byte[] pending = new byte[0];

	/**
	 * 每次返回新的编码器，各次上传的编码状态互不影响
	 */
	public static AudioCoder getInstance() {
		return new AudioCoder();
	}

	/**
	 * Synchronized because encoder and pending carry state from one call to the next.
	 */
	public synchronized EncodeResult encode(byte[] data, int offset, int length, boolean isLast) {
		if (encoder == null) {
			encoder = new SpeexEncoder();
			encoder.init(MODE_WIDEBAND, QUALITY, SAMPLE_RATE, 1);
		}
		// Samples per frame times two bytes per sample; a 320-sample frame, for example, is 640
		// bytes.
		int frameBytes = encoder.getFrameSize() * 2;
		byte[] input = new byte[pending.length + length];
		System.arraycopy(pending, 0, input, 0, pending.length);
		System.arraycopy(data, offset, input, pending.length, length);
		// Example with 640-byte frames: 100 pending plus 1500 new bytes make 1600, giving 2 frames
		// and 320 bytes left over.
		int frames = input.length / frameBytes;
		int rest = input.length - frames * frameBytes;
		// Only on the last chunk is the leftover zero-padded into one extra frame; with no
		// leftover nothing is added.
		if (isLast && rest > 0) {
			byte[] padded = new byte[(frames + 1) * frameBytes];
			System.arraycopy(input, 0, padded, 0, input.length);
			input = padded;
			frames++;
			rest = 0;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] frame = new byte[frameBytes];
		for (int i = 0; i < frames; i++) {
			encoder.processData(input, i * frameBytes, frameBytes);
			int n = encoder.getProcessedData(frame, 0);
			out.write(frame, 0, n);
		}
		// Keeps the leftover for the next call; after isLast it is always empty.
		pending = new byte[rest];
		System.arraycopy(input, frames * frameBytes, pending, 0, rest);
		if (isLast) {
			// Dropping the encoder makes the next call initialize a new one.
			encoder = null;
		}
		EncodeResult result = new EncodeResult();
		result.buffer = out.toByteArray();
		return result;
	}
}
