/*
 * Read-only upload reply with no setters; result defaults to 0, the success code, and the strings
 * stay null until the object is filled from outside.
 */
package com.lanvoro.voice.lib.http.model;

/**
 * 上传应答，result 0 为成功；最后一片的应答带文件的 url
 */
public class UploadResp {
    private int result;
    private String msg;
    private String url;
    private String fileId;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public String getFileId() {
        return fileId;
    }
}
