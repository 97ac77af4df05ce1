/*
 * Each instance runs one blocking post to the voice server, so the callback methods run on this
 * thread, not the caller's.
 */
package com.lanvoro.voice.lib.report;

/**
 * 在新线程上把 json 上报给语音服务器，结果交给 callback
 */
public class CallbackPostThread extends Thread {

    private final String json;

    private final RequestCallback callback;

    public CallbackPostThread(String json, RequestCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    @Override
    public void run() {
        ReportHttpUtils.postToVoiceServer(json, callback);
    }
}
