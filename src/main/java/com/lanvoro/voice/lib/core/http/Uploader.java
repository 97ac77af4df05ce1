package com.lanvoro.voice.lib.core.http;

import com.lib.commonlib.http.HttpRequestCallback;
import com.lanvoro.voice.lib.http.model.SpeechRecognitionResp;
import com.lanvoro.voice.lib.http.model.TransmitPiece;
import com.lanvoro.voice.lib.http.model.UploadResp;

/**
 * 语音文件的 http 接口：分片上传、语音识别、下载
 */
public interface Uploader {

    /**
     * 上传一片；第一片（序号 0）前面加上 header（文件头）
     */
    void uploadData(TransmitPiece piece, byte[] header, HttpRequestCallback<UploadResp> callback);

    /**
     * 识别已上传的文件，fileUrl 为上传返回的 url
     */
    void recognizeSpeech(String fileUrl, HttpRequestCallback<SpeechRecognitionResp> callback);

    /**
     * 下载到 path，成功时回调 path
     */
    void downloadFile(String url, String path, HttpRequestCallback<String> callback);
}
