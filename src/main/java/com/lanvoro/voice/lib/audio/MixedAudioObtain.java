/*
 * Produces each block of mixed playback audio. It decodes the buffered frames of enabled or
 * not-yet-registered users, scales each frame by its user's volume, reports its level and mixes
 * the results into one short array. All scratch arrays and lists live on the shared VoiceEngine,
 * so getData rewrites engine state on every call. It returns null when the buffer or parameters
 * are unset, playback is stopped or nothing decoded.
 */
package com.lanvoro.voice.lib.audio;

import com.lanvoro.voice.lib.model.VoiceParam;
import com.norletix.audio.interfaces.AudioDataObtain;
import com.norletix.audio.mix.Mix;
import com.norletix.audio.model.ByteAudioData;
import com.norletix.audio.utils.AudioDataUtils;

import java.util.ArrayList;
import java.util.List;

//混音处理

class MixedAudioObtain implements AudioDataObtain<short[]>{

	final VoiceEngine engine;
	
	MixedAudioObtain(VoiceEngine engine){
		this.engine = engine;
	}
	
	@Override
	public short[] getData() {
		
		if(engine.audioBuffer == null || engine.audioParam == null){
			return null;
		}
		
		if(engine.pendingFrames == null){
			engine.pendingFrames = new ArrayList<short[]>();
		}
		engine.pendingFrames.clear();
		
		if(engine.framePool == null){
			engine.framePool = new ArrayList<short[]>();
		}
		
		if(engine.decodeBuffer == null){
			engine.decodeBuffer = new short[engine.audioParam.framesPerBuffer * engine.audioParam.codeNum];
		}
		
		List<ByteAudioData> list = (List<ByteAudioData>) engine.audioBuffer.getData();
		
		if(!engine.playing){
			return null;
		}
		
		int dataLen = 0;
		
		for(ByteAudioData data : list){
			
			Boolean enabled = engine.enabledUsers.get(data.getContext());
			
			// A null flag means the user is not registered yet and is mixed like an enabled one.
			if(enabled == null || enabled){
			
				byte type = data.getVoiceEncodeType();
				// AMR frames decode through playTransform and OPUS frames through recordTransform;
				// both write into the shared decodeBuffer and return the sample count.
				switch(type){
			
					case VoiceParam.AUDIO_FORMAT_AMR:{
						dataLen = engine.playTransform.transform(data, engine.decodeBuffer);
						break;
					}
					case VoiceParam.AUDIO_FORMAT_OPUS:{
						dataLen = engine.recordTransform.transform(data, engine.decodeBuffer);
						break;
					}
				}
				
				if(dataLen > 0){
					short[] sharedBuffer = null;
					if(engine.framePool.size() > 0){
						// Pooled arrays come from earlier frames. One of another length is
						// replaced by a new array of dataLen.
						sharedBuffer = engine.framePool.remove(0);
						if(sharedBuffer.length != dataLen){
							sharedBuffer = new short[dataLen];
						}
					}else{
						sharedBuffer = new short[dataLen];
					}
					
					System.arraycopy(engine.decodeBuffer, 0, sharedBuffer, 0, dataLen);
					engine.pendingFrames.add(sharedBuffer);
					
					//调整每个用户的音量
					engine.applyUserVolume(data.getContext(), sharedBuffer);
					
					data.setLevel(AudioDataUtils.computeLevel(sharedBuffer));
				    engine.audioBuffer.cache(data);//缓存数据到对应用户buffer 中
				    
				    if(engine.volumeCallback != null){
				    	engine.volumeCallback.onVolumeLevel(data.getContext(), data.getLevel());
				    }
				}
			}
		}
		
		// Every decoded array goes back to the pool for the next call to reuse, while
		// pendingFrames still holds it for the mix below.
		for(short[] data : engine.pendingFrames){
			engine.framePool.add(data);
		}
		
		engine.cleanupDecoders();
		
		if(engine.pendingFrames.size() > 0){
			// The output takes the last decoded frame's length, e.g. 960-sample frames give a
			// 960-sample mix.
			if(engine.mixedOutput == null || engine.mixedOutput.length != dataLen){
				engine.mixedOutput = new short[dataLen];
			}
			//混音
			engine.mixedOutput = Mix.mixAudio(engine.pendingFrames, engine.mixedOutput.length,engine.mixedOutput);
			// Only a zero volume is applied here, which mutes the mix; other volumes leave it as
			// mixed.
			if(engine.playVolume == 0){//播放音量为0时静音输出
				AudioDataUtils.adjustVolume(engine.mixedOutput, engine.mixedOutput,engine.playVolume);
			}
			return engine.mixedOutput;
		}
		
		return null;
	}

}
