/*
 * Headset and Bluetooth changes both make the engine reconfigure its audio mode; the plugged or
 * connected flag itself is not consulted.
 */
package com.lanvoro.voice.lib.audio;

import com.lib.commonlib.broadcast.AudioStatusReceiver;

//耳机、蓝牙变化时重新设置音频模式
class ReceiverStatusCallback implements AudioStatusReceiver.StatusCallback {

	final VoiceEngine engine;

	ReceiverStatusCallback(VoiceEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onHeadsetStatus(boolean plugged) {
		engine.configureAudioMode();
	}

	@Override
	public void onBluetoothStatus(boolean connected) {
		engine.configureAudioMode();
	}
}
