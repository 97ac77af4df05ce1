/*
 * Generic callback that delivers either a typed result or the exception that prevented one.
 */
package com.lib.commonlib.http;

/**
 * HTTP 请求结果回调
 */
public interface HttpRequestCallback<T> {

    void onResult(T result);

    void onError(Exception e);
}
