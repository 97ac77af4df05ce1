/*
 * Reports a request's outcome as a code with result or error text.
 */
package com.lanvoro.voice.lib.report;

/**
 * 上报请求的结果
 */
public interface RequestCallback {

    void onSuccess(int code, String result);

    void onFailure(int code, String msg);
}
