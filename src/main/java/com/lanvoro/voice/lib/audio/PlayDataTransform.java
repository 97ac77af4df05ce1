/*
 * Decodes received audio for playback through CodecManager, keyed by the input's context.
 */
package com.lanvoro.voice.lib.audio;

import com.lanvoro.voice.lib.model.VoiceParam;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.model.ByteAudioData;

//AMR 解码，每个用户一个解码器
class PlayDataTransform implements AudioDataTransform<ByteAudioData, short[]> {

	final VoiceEngine engine;

	PlayDataTransform(VoiceEngine engine) {
		this.engine = engine;
	}

	@Override
	public int transform(ByteAudioData input, short[] output) {
		// Always decodes as AMR, whatever format the input data is in.
		return decode(input, output, VoiceParam.AUDIO_FORMAT_AMR);
	}

	static int decode(ByteAudioData input, short[] output, int type) {
		// A decode handler for this context and format is opened before every decode, and decode's
		// return value is passed straight back.
		CodecManager.getInstance().openDecodeHandler(input.getContext(), type);
		return CodecManager.getInstance().decode(input.getContext(), input.getData(), output);
	}
}
