/*
 * One implementation is active at a time, chosen through ServerConfig.
 */
package com.lanvoro.voice.lib.server;

/**
 * 一套服务器地址：实时语音信令（TCP）、语音文件上传、语音识别和 v1 登录
 */
public interface ServerProvider {

    String getHost();

    int getPort();

    String getUploadUrl();

    String getRecognitionUrl();

    String getServerUrl();
}
