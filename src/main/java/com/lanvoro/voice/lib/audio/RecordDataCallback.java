/*
 * Encodes each captured PCM frame and hands it to the engine's data callback as a ByteAudioData.
 * It reads and updates shared engine state: the encode buffer, the record sequence, the timestamp
 * and the last audio data.
 */
package com.lanvoro.voice.lib.audio;

import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.model.ByteAudioData;

import java.util.Arrays;

//录音数据编码后交给 dataCallback（type 4，data 为 ByteAudioData）
class RecordDataCallback implements AudioDataCallback {

	final VoiceEngine engine;

	RecordDataCallback(VoiceEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onData(int type, Object data, int level) {
		// Only type 2 frames are encoded, and nothing is done while no data callback is set.
		if (type != 2 || engine.dataCallback == null) {
			return;
		}
		short[] pcm = (short[]) data;
		// The buffer is reused and grown only when smaller than two bytes per sample; 320 samples
		// need 640 bytes.
		if (engine.encodeBuffer == null || engine.encodeBuffer.length < pcm.length * 2) {
			engine.encodeBuffer = new byte[pcm.length * 2];
		}
		int len = CodecManager.getInstance().encode(engine.defaultRecordId, pcm, engine.encodeBuffer);
		if (len <= 0) {
			return;
		}
		// 每帧一个新对象：发送在后台线程上进行，不能被下一帧覆盖
		ByteAudioData audioData = new ByteAudioData();
		// Copies exactly len bytes, so the reused buffer can be overwritten by the next frame.
		audioData.setData(Arrays.copyOf(engine.encodeBuffer, len));
		audioData.setContext(engine.userId);
		audioData.setNum(engine.recordSeq++);
		audioData.setTimeStamp(engine.timestamp);
		// Advances by sample count; frames of 320 samples get timestamps 0, 320, 640.
		engine.timestamp += pcm.length;
		audioData.setSampleRate(engine.audioParam.sampleSizeInHz);
		audioData.setVoiceEncodeType(engine.audioParam.audioCodeFormat);
		audioData.setLevel(level);
		audioData.setAgvPower(level / 10f);
		engine.recordAudioData = audioData;
		engine.dataCallback.onData(4, audioData, level);
	}
}
