/*
 * Logs each playback state change with its numeric state and description, and does nothing else.
 */
package com.lanvoro.voice.lib.audio;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioStatusCallback;

//播放状态
class PlayStatusCallback implements AudioStatusCallback {

	final VoiceEngine engine;

	PlayStatusCallback(VoiceEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onStatus(int state, String statusInfo, String curFileName) {
		MLog.i("play status : " + state + " " + statusInfo);
	}
}
