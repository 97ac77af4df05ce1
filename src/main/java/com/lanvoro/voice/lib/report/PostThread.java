/*
 * Runs one blocking post to the user server; the returned body is dropped.
 */
package com.lanvoro.voice.lib.report;

/**
 * 在新线程上把 json 上报给用户服务器，不关心结果
 */
public class PostThread extends Thread {

    private final String json;

    public PostThread(String json) {
        this.json = json;
    }

    @Override
    public void run() {
        ReportHttpUtils.postToUserServer(json);
    }
}
