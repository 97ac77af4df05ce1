/*
 * Decodes received Opus audio through the helper in PlayDataTransform, which opens a per-context
 * decode handler before each decode.
 */
package com.lanvoro.voice.lib.audio;

import com.lanvoro.voice.lib.model.VoiceParam;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.model.ByteAudioData;

//Opus 解码，每个用户一个解码器
class RecordDataTransform implements AudioDataTransform<ByteAudioData, short[]> {

	final VoiceEngine engine;

	RecordDataTransform(VoiceEngine engine) {
		this.engine = engine;
	}

	@Override
	public int transform(ByteAudioData input, short[] output) {
		return PlayDataTransform.decode(input, output, VoiceParam.AUDIO_FORMAT_OPUS);
	}
}
