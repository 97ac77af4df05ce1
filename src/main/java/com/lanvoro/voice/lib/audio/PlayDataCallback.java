/*
 * Passes played PCM to CodecManager as render data; only type 2 data, cast to short[], is
 * forwarded, and other types are ignored.
 */
package com.lanvoro.voice.lib.audio;

import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.interfaces.AudioDataCallback;

//播放出去的数据作为回音消除的参考
class PlayDataCallback implements AudioDataCallback {

	final VoiceEngine engine;

	PlayDataCallback(VoiceEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onData(int type, Object data, int level) {
		if (type == 2) {
			CodecManager.getInstance().setRenderData((short[]) data);
		}
	}
}
