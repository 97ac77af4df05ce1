/*
 * Carries the HTTP status of a failed request, or an SDK code when the failure was an exception
 * with no status.
 */
package com.iflytek.cloud.im.core.exception;

import com.iflytek.cloud.im.IMClientError;

/**
 * HTTP请求失败：非2xx状态码或网络异常
 */
public class HttpException extends Exception {
    private final int statusCode;

    public HttpException(int statusCode) {
        super("http status " + statusCode);
        this.statusCode = statusCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        // Without a response there is no HTTP status, so getStatusCode returns 20003 for these.
        this.statusCode = IMClientError.ERROR_HTTP_REQUEST;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
