/*
 * Holds the single voice session shared by playback and recording. Callers set parameters, call
 * init to build the player, recorder, jitter buffer and headset receiver, then start and stop
 * playback and recording. Incoming frames enter the buffer through feedData, and the player pulls
 * mixed audio from MixedAudioObtain, which reads and writes this engine's package fields.
 * enabledUsers decides which senders are buffered and mixed, userVolumes scales each sender, and
 * configureAudioMode routes output and echo cancellation by Bluetooth and headset state.
 */
package com.lanvoro.voice.lib.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.broadcast.AudioStatusReceiver;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioPlayerImpl;
import com.norletix.audio.base.AudioRecordImpl;
import com.norletix.audio.base.AudioRecordJniCallbackImpl;
import com.norletix.audio.buffer.AudioJitterBufferJavaImpl;
import com.norletix.audio.codec.CodecManager;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioDataObtain;
import com.norletix.audio.interfaces.AudioDataTransform;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.interfaces.IAudioBuffer;
import com.norletix.audio.interfaces.IAudioPlayer;
import com.norletix.audio.interfaces.IAudioRecord;
import com.norletix.audio.interfaces.VolumeCallback;
import com.norletix.audio.interfaces.VolumeSizeCallback;
import com.norletix.audio.model.AudioParam;
import com.norletix.audio.model.ByteAudioData;
import com.norletix.audio.utils.AudioDataUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 音频数据采集播放 混音输出
 */
public class VoiceEngine {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built engine.
	 */
	private static volatile VoiceEngine instance;
	
	//播放流控制
	volatile boolean playing = false;
	
	//对外回调
	AudioDataCallback dataCallback;
	VolumeCallback volumeCallback;
	
	/*===========================播放线程相关的 start=============================*/
	
	//播放线程引擎 
	private IAudioPlayer audioPlayer;
	
	//数据转换
	AudioDataTransform<ByteAudioData,short[]> playTransform;
	
	//播放数据缓存
	Map<Integer,byte[]> playCache;
	
	//混音数据获取
	private AudioDataObtain<short[]> dataObtain;
	
	private AudioStatusCallback playStatusCallback;
	private AudioDataCallback playDataCallback;
	
	
	/*===========================录音线程相关的 start=============================*/
	
	private AudioStatusCallback recordStatusCallback;
	private AudioDataCallback recordDataCallback;

	
	//录音线程引擎
	private IAudioRecord audioRecord;
	
	/**
	 * Key under which startRecord opens and stopRecord closes the encoder.
	 */
	String defaultRecordId = "realTimeRecordId";
	
	int recordSeq = 0;
	
	ByteAudioData recordAudioData = new ByteAudioData();
	
	//录音数据缓存
	Map<Integer,byte[]> recordCache;
	
	//数据转换
	AudioDataTransform<ByteAudioData,short[]> recordTransform;
	
	//音频数据缓存 实现
	IAudioBuffer audioBuffer;
	
	//扬声器音量大小 0 - 1.0f
	volatile float playVolume = 1.0F;
	
	//解码转换后的short 数据
	short[] decodeBuffer;
	short[] mixedOutput;
	
	/**
	 * 参与混音的用户ID 列表 （key 为用户id,value 是否参与混音 ）
	 */
	Map<String,Boolean> enabledUsers;
	
	protected volatile boolean wiredHeadset = false; //是否为耳机模式      false 扬声器模式，true 耳机模式
		
	//解码后的对应的数据，之所以需要用到list 是因为其中的buffer 使用了 pool 机制
	ArrayList<short[]> pendingFrames;
	
	/**
	 * Per-user gain in [0,1], created by init; users without an entry play at their decoded level.
	 */
	private Map<String, Float> userVolumes;
	
	/**
	 * Recycled decode arrays; MixedAudioObtain takes them from the front and returns each one
	 * after decoding.
	 */
	ArrayList<short[]> framePool;
	
	private VolumeSizeCallback volumeSizeCallback ;
	
	private AudioStatusReceiver statusReceiver;
	
	private AudioStatusReceiver.StatusCallback receiverCallback;
	
	long timestamp; //时间戳
	
	Handler  handler; //后台线程 Handler
	
	/**
	 * The unsynchronized check skips the lock once the engine exists, and the second check inside
	 * the lock stops two threads from both constructing it.
	 */
	public static VoiceEngine getInstance(){
		if(instance == null){
			synchronized (VoiceEngine.class) {
				if(instance == null){
					instance = new VoiceEngine();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Builds the callbacks and transforms once, each holding this engine; the buffer, player,
	 * recorder and user maps wait for init.
	 */
	private VoiceEngine(){
		
		dataObtain = new MixedAudioObtain(this);
		
		playStatusCallback = new PlayStatusCallback(this);
		
		playDataCallback = new PlayDataCallback(this);
		
		recordStatusCallback = new RecordStatusCallback(this);
		
		recordDataCallback = new RecordDataCallback(this);
		
		playTransform = new PlayDataTransform(this);
		
		recordTransform = new RecordDataTransform(this);
		
		bytesTransform = new BytesDataTransform(this);
		
		playCache = new HashMap<Integer,byte[]>();
		
		recordCache = new HashMap<Integer,byte[]>();
		
		receiverCallback = new ReceiverStatusCallback(this);
	}
	
	byte[] encodeBuffer;
	
	private AudioDataTransform<byte[], short[]> bytesTransform;
	
	
	/**
	 * For every user marked false, closes that user's decoder and drops its buffer. The entry
	 * stays in the map, so this repeats on each mix call and feedData keeps rejecting the user.
	 * Needs init to have created enabledUsers.
	 */
	final void cleanupDecoders() {
		
		Iterator<Entry<String,Boolean>> iterator = enabledUsers.entrySet().iterator();
		
		while(iterator.hasNext()){
			Entry<String,Boolean> entry = iterator.next();
			Boolean enabled = entry.getValue();
			if(!enabled){
				CodecManager.getInstance().closeDecodeHandler(entry.getKey());
				audioBuffer.removeBuffer(entry.getKey());
			}
		}
	}
	
	/**
	 * 恢复默认音频模式
	 */
	final void revertAudioMode() {
		
		MLog.i("--------------revertMode-------------");
		
		AudioManager audioManager = (AudioManager) CommonLib.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
		// Returns the audio manager to normal mode with Bluetooth SCO and speakerphone off,
		// undoing configureAudioMode.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn(false);
		audioManager.setSpeakerphoneOn(false);
	}

	/**
	 * 根据蓝牙与耳机状态设置音频模式
	 */
	final void configureAudioMode() {
		
		MLog.i("--------------setMode-------------");
		
		AudioManager audioManager = (AudioManager) CommonLib.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
		
		// With A2DP on, music streams use communication mode and other streams call mode, and SCO
		// is started and switched on.
		if(audioManager.isBluetoothA2dpOn()){
			MLog.i("voice manager, bluetooth is connected");
			if(audioParam.streamType == AudioManager.STREAM_MUSIC){
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}else{
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			audioManager.startBluetoothSco();
			audioManager.setBluetoothScoOn(true);
		}else{
			MLog.i("voice manager, bluetooth is not  connected,  WiredHeadsetOn : " + audioManager.isWiredHeadsetOn());
			
			if(audioParam.streamType == AudioManager.STREAM_MUSIC){
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}else{
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
			// Without Bluetooth the speakerphone is used only when no wired headset is plugged in.
			audioManager.setSpeakerphoneOn(!audioManager.isWiredHeadsetOn());
		}
		
		MLog.i("cur audio mode :" +audioManager.getMode());
		
		// Echo cancellation is turned off with a wired headset and on otherwise.
		if(audioManager.isWiredHeadsetOn()){
			MLog.i("耳机插拔状态： 插入");
			wiredHeadset = true;
			CodecManager.getInstance().enableEcho(false);
		}
		else{
			
			MLog.i("耳机插拔状态： 拔出");
			wiredHeadset = false;
			CodecManager.getInstance().enableEcho(true);
		}
	}
	
	/**
	 * Scales the frame in place by the stored volume; an empty id, a missing map or no entry
	 * leaves the samples unchanged.
	 */
	void applyUserVolume(String userId, short[] sharedBuffer) {
		if(TextUtils.isEmpty(userId) || userVolumes == null){
	    	return;
	    }
	    if(userVolumes.containsKey(userId)){
	    	float volume = userVolumes.get(userId);
	    	AudioDataUtils.adjustVolume(sharedBuffer, sharedBuffer, volume);
	    }
	}

	public VoiceEngine setAudioBuffer(IAudioBuffer audioBuffer) {
		this.audioBuffer = audioBuffer;
		return this;
	}
	
	
	AudioParam audioParam;
	
	public VoiceEngine setVolumeCallback(VolumeCallback volumeCallback) {
		this.volumeCallback = volumeCallback;
		return this;
	}

	/**
	 * Must be set before init, which throws without it; configureAudioMode and startRecord also
	 * read it.
	 */
	public VoiceEngine setAudioParam(AudioParam audioParam) {
		this.audioParam = audioParam;
		
		return this;
	}

	public void setDataCallback(
			AudioDataCallback dataCallback) {
		
		this.dataCallback = dataCallback;
	}


	public  void  setVolumeSizeCallback(VolumeSizeCallback callback){
		synchronized (this) {
			this.volumeSizeCallback = callback;
		}
	}
	
	/**
	 * All data is dropped before init (no map) or while playback is stopped.
	 */
	public void feedData(ByteAudioData data){
		
		if(enabledUsers == null){
			return ;
		}
		
		if(!playing){
			return ;
		}
		
		Boolean enable = enabledUsers.get(data.getContext());
		
		if(enable == null){ //未登记的用户默认允许播放
			enableUser(data.getContext());
		}
		
		if(audioBuffer != null){
		
			// The map is read again after the auto-enable above, so a new user's first frame is
			// buffered, while a user set to false is dropped.
			if(enabledUsers.get(data.getContext()) != null && enabledUsers.get(data.getContext())){
				audioBuffer.addData(data);
			}
		}
	}
	
	/**
	 * 禁用对应的用户
	 * @param userId
	 */
	public void disableUser(String userId) {
		// Marking false instead of removing keeps the user known, so feedData does not re-enable
		// it and cleanupDecoders later closes its decoder.
		if(enabledUsers != null){
			enabledUsers.put(userId, false);
		}
		
		if(audioBuffer != null){
			
			audioBuffer.removeBuffer(userId);
		}
		
	}


	/**
	 * 调整用户音量
	 * @param userId
	 * @param volume 0-1
	 */
	public void setUserVolume(String userId,float volume){
		
		if(TextUtils.isEmpty(userId)) {
			
			MLog.i("adjustUserVolume userId : " + userId );
			
			return;
		}
		
		// Clamps to [0,1]: 1.5 becomes 1 and -0.2 becomes 0.
		float localVolume = volume;
		
		if(localVolume > 1){
			localVolume = 1;
		}else if(localVolume < 0){
			localVolume = 0;
		}
		
		// Before init the map is null and the volume is not stored, though the callback below
		// still fires.
		if(userVolumes != null)
			userVolumes.put(userId, localVolume);
		
        synchronized (this) {
			
			
        	if(volumeSizeCallback != null){
	    		
	    		volumeSizeCallback.onVolumeLevel(userId, localVolume);
	    	}
		}
	}
	
	public void clearEnabledUsers(){
		// After clearing, every user is unknown, so feedData re-enables each one on its next
		// frame.
		if(enabledUsers != null){
			enabledUsers.clear();
		}
	}
	
	/**
	 * 允许某个用户参与混音
	 * @param userId
	 */
	public void enableUser(String userId) {
		
		if(enabledUsers != null){
			enabledUsers.put(userId, true);
			if(audioBuffer != null){
				audioBuffer.addBuffer(userId);
			}
		}
	}
	
	/**
	 * 所有已登记的用户重新参与混音
	 */
	public void enableAllUser() {
		if(enabledUsers != null){
			for(String userId : enabledUsers.keySet()){
				enableUser(userId);
			}
		}
	}
	
	/**
	 * 所有已登记的用户停止参与混音
	 */
	public void disableAllUser() {
		if(enabledUsers != null){
			for(String userId : enabledUsers.keySet()){
				disableUser(userId);
			}
		}
	}
	
	/**
	 * 开启录音：打开编码器，设置音频模式，开始采集
	 */
	public void startRecord(){
		// Needs init first, since audioParam supplies the codec format and audioRecord must exist;
		// the encoder opens before capture starts.
		CodecManager.getInstance().openEncodeHandler(defaultRecordId, audioParam.audioCodeFormat, 1);
		configureAudioMode();
		audioRecord.start();
	}
	
	/**
	 * 停止录音并关闭编码器
	 */
	public void stopRecord(){
		if(audioRecord != null)
		audioRecord.stop();
		CodecManager.getInstance().closeEncodeHandler(defaultRecordId);
	}
	
	public IAudioBuffer getAudioBuffer() {
		return audioBuffer;
	}
	
	public VoiceEngine setUserId(String id) {
		this.userId = id;
		return this;
	}



	
	String userId;
	
	ByteBuffer byteBuffer;
	

	public IAudioPlayer getAudioPlayer() {
		return audioPlayer;
	}

	public IAudioRecord getAudioRecord() {
		return audioRecord;
	}

	public void init(){
		
		if(audioParam == null){
			throw new NullPointerException("audioParam == null ,please set first");
		}
		
		if(audioPlayer == null){
			
			if(audioParam.getJniPlayRecordFlag()){
				audioPlayer = new AudioPlayerImpl();
			}else{
				audioPlayer = new AudioPlayerImpl();
			}
		}
		
		audioPlayer.setParam(audioParam);
		audioPlayer.setAudioDataObtain(dataObtain);
		audioPlayer.setAudioStatusCallback(playStatusCallback);
		audioPlayer.setAudioDataCallback(playDataCallback);
		
		if(audioRecord == null){
			
			// The callback-based JNI recorder is used only when the JNI flag is set and the API
			// level is above KITKAT (19).
			if(!audioParam.getJniPlayRecordFlag() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
				audioRecord = new AudioRecordImpl();
			}else{
				audioRecord = new AudioRecordJniCallbackImpl();
			}
		}
		
		audioRecord.setParam(audioParam);
		audioRecord.setAudioStatusCallback(recordStatusCallback);
		audioRecord.setAudioDataCallback(recordDataCallback);
		
		// A buffer supplied through setAudioBuffer is kept, otherwise a Java jitter buffer is
		// created; either way it gets the current parameters and init.
		if(audioBuffer == null){
			audioBuffer = new AudioJitterBufferJavaImpl();
		}
		
		audioBuffer.setParam(audioParam);
		audioBuffer.init();
		

		if(statusReceiver == null ){
			statusReceiver = new AudioStatusReceiver();
		}
		
		statusReceiver.setStatusCallback(receiverCallback);
		statusReceiver.register(CommonLib.getInstance().getContext());
		
		if(enabledUsers == null){
			enabledUsers = new ConcurrentHashMap<String, Boolean>();
		}
		
		if(userVolumes == null){
			userVolumes = new ConcurrentHashMap<String,Float>();
		}
		
		timestamp = 0;
		
		// Handler on the library's background looper; release removes its pending messages and
		// drops it.
		handler = new Handler(CommonLib.getInstance().getBackLooper());

	}

	public boolean isPlaying(){
		
		MLog.i("playFlag  : " + playing);
		
		return playing;
	}
	
	static short[] sharedBuffer;
	
	/**
	 * Stops playback and capture, frees the buffer and receiver and clears user state, but keeps
	 * the player, recorder and maps, which a later init reuses.
	 */
	public void release(){
		
		stopPlay();
		
		if(audioRecord != null)
		audioRecord.stop();

		if(audioBuffer != null){
			audioBuffer.release();
		}

		if(statusReceiver != null){
			statusReceiver.unRegister();
		}
		
		if(enabledUsers != null){
			enabledUsers.clear();
		}
		
		if(userVolumes != null){
			userVolumes.clear();
		}
		
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	/**
	 * 开启播放器
	 */
	public void startPlay(){
		
		MLog.d("startPlay");
		
		// Set before the player starts, so its first getData calls already see playback on.
		playing = true;
		
		if(audioParam != null && audioParam.getJniPlayRecordFlag()){
			CodecManager.getInstance().enableEcho(true);
		}
		
		if(audioPlayer != null)
		audioPlayer.start();
	}
	
	/**
	 * 停止播放器
	 */
	public void stopPlay(){
		MLog.d("stopPlay");
		// Cleared before the player stops, so feedData and getData stop accepting and returning
		// audio at once.
		playing = false;
		
		if(audioParam != null && audioParam.getJniPlayRecordFlag()){
		
			CodecManager.getInstance().enableEcho(false);
		}
		
		if(audioPlayer != null)
		audioPlayer.stop();
	}
	
}
