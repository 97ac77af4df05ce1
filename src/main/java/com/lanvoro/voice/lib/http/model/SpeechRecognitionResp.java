/*
 * Response holder with result code, message and recognized text; it has only getters, and nothing
 * in the class assigns its fields.
 */
package com.lanvoro.voice.lib.http.model;

/**
 * 语音识别应答，result 0 为成功
 */
public class SpeechRecognitionResp {
    private int result;
    private String msg;
    private String text;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getText() {
        return text;
    }
}
