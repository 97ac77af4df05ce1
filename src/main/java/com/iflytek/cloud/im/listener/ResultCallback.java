/*
 * Generic callback that reports either a typed result or an integer error code.
 */
package com.iflytek.cloud.im.listener;

/**
 * 请求结果回调
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(int errorCode);
}
