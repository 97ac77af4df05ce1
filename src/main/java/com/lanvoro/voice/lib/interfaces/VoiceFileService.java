/*
 * Contract for recording and playback with busy checks: isPlaying and isRecording let a caller
 * avoid starting a second session, and each start takes its own callback.
 */
package com.lanvoro.voice.lib.interfaces;

import com.lanvoro.voice.lib.model.RecordParam;

/**
 * 语音文件服务：录音、上传、识别、播放（本地文件或 url）
 */
public interface VoiceFileService {

    boolean isPlaying();

    boolean isRecording();

    void startPlayVoice(String path, PlayCallback callback);

    /**
     * savePath 为 null 时下载到缓存目录
     */
    void startPlayVoiceByUrl(String url, String savePath, PlayCallback callback);

    void stopPlayVoice();

    void startVoiceRecord(RecordParam param, RecordCallback callback);

    void stopVoiceRecord();
}
