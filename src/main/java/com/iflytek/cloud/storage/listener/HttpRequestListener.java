/*
 * Reports a raw HttpRequest outcome: either an error with code, message and HttpError, or the
 * response bytes.
 */
package com.iflytek.cloud.storage.listener;

import com.iflytek.http.request.HttpError;

/**
 * HttpRequest 的结果回调（工作线程上）
 */
public interface HttpRequestListener {
	void onError(int errorCode, String errorMsg, HttpError error);

	/** result 不为null */
	void onResult(byte[] result, HttpError error);
}
