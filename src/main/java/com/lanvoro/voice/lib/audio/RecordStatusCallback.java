/*
 * Logs each recording state change with its numeric state and description, and takes no other
 * action.
 */
package com.lanvoro.voice.lib.audio;

import com.lib.commonlib.utils.MLog;
import com.norletix.audio.interfaces.AudioStatusCallback;

//录音状态
class RecordStatusCallback implements AudioStatusCallback {

	final VoiceEngine engine;

	RecordStatusCallback(VoiceEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onStatus(int state, String statusInfo, String curFileName) {
		MLog.i("record status : " + state + " " + statusInfo);
	}
}
