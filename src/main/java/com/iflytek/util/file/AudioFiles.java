/*
 * Decides whether a path names an audio file by its lowercased extension.
 */
package com.iflytek.util.file;

import java.util.Locale;

public class AudioFiles {

	private static final String[] SUFFIXES = { ".pcm", ".wav", ".spx", ".amr", ".mp3", ".aac", ".m4a", ".ogg", ".opus" };

	/**
	 * 按后缀判断是否为音频文件
	 */
	public static boolean isAudioFile(String path) {
		if (path == null) {
			return false;
		}
		// Locale.US keeps lowercasing independent of the device locale; "A.WAV" becomes "a.wav"
		// and matches ".wav".
		String lower = path.toLowerCase(Locale.US);
		for (String suffix : SUFFIXES) {
			if (lower.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}
}
