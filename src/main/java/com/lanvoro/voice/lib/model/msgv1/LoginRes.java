/*
 * v1 login outcome with id 2. It keeps its own result and msg instead of extending ResultMessage,
 * and the login callbacks fill both from the server reply.
 */
package com.lanvoro.voice.lib.model.msgv1;

import com.lanvoro.voice.lib.model.msg.base.BaseMessage;

/**
 * v1 登录结果，result 0 为成功
 */
public class LoginRes extends BaseMessage {

    private int result;

    private String msg;

    @Override
    public int getMessageId() {
        return 2;
    }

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
