package com.iflytek.http.factory;

import android.content.Context;

import com.iflytek.http.request.HttpRequest;

public class HttpFactory {

	/**
	 * @param method HttpRequest.METHOD_GET 或 METHOD_POST(3)
	 */
	public static HttpRequest createRequest(int method, Context context) {
		return new HttpRequest(method);
	}
}
