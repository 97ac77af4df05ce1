/*
 * Listener for one recording; start and error carry the RecordParam in use, so a caller can tell
 * which request an event belongs to.
 */
package com.lanvoro.voice.lib.interfaces;

import com.lanvoro.voice.lib.model.RecordParam;
import com.lanvoro.voice.lib.model.VoiceFileInfo;

/**
 * 语音文件录制回调，onFinish 带回录音、上传（和识别）的结果
 */
public interface RecordCallback {

    void onError(int code, String errorMsg, RecordParam recordParam);

    void onFinish(VoiceFileInfo voiceFileInfo);

    void onStart(RecordParam recordParam);

    void onVolume(int vol, float time);
}
