/*
 * Adds a result code and text to replies; result defaults to 0, the success code, so an unfilled
 * reply reads as success.
 */
package com.lanvoro.voice.lib.model.msg.base;

/**
 * 应答消息：结果码（0 成功）和说明
 */
public abstract class ResultMessage extends BaseMessage {

    private int result;

    private String msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
