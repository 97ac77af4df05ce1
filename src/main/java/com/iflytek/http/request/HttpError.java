/*
 * Immutable pair of an error code and message that HttpRequest hands to listeners together with
 * the same code and message.
 */
package com.iflytek.http.request;

public class HttpError {
	private final int errorCode;
	private final String errorMsg;

	/**
	 * @param errorCode HTTP状态码，或 HttpRequest.ERROR_NETWORK / ERROR_BODY
	 */
	public HttpError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
