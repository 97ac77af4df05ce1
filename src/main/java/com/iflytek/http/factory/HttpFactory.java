/*
 * Builds an HttpRequest for the given method; the Context argument is accepted but not passed on.
 */
package com.iflytek.http.factory;

import android.content.Context;

import com.iflytek.http.request.HttpRequest;

public class HttpFactory {

	/**
	 * @param method HttpRequest.METHOD_POST(3)，其他值为GET
	 */
	public static HttpRequest createRequest(int method, Context context) {
		return new HttpRequest(method);
	}
}
