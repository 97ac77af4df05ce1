/*
 * Every instance shares one static OkHttpClient with 15-second connect, read and write timeouts.
 * Each call builds a Request. The synchronous path runs the request itself and routes the outcome
 * to the given OkHttp Callback, while enqueue hands the request to OkHttp.
 */
package com.lib.commonlib.http;

import com.lib.commonlib.utils.MLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 封装：execute 在调用者线程同步执行，enqueue 在 OkHttp 线程异步执行；
 * 有 body 时 POST，body 为 null 时 GET。响应体由回调关闭
 */
public class OkHttpClientImpl {

    private static final String OCTET_STREAM = "application/octet-stream";

    /**
     * Being static, the client gives all instances one connection pool and one dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void execute(String url, byte[] body, Callback callback) {
        // Always a POST with application/octet-stream, even when the array is empty.
        execute(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse(OCTET_STREAM), body)).build(), callback);
    }

    public void execute(String url, String body, String contentType, Callback callback) {
        execute(buildRequest(url, body, contentType), callback);
    }

    public void enqueue(String url, String body, String contentType, Callback callback) {
        client.newCall(buildRequest(url, body, contentType)).enqueue(callback);
    }

    /**
     * A null body leaves the builder's default GET, and contentType is then ignored.
     */
    private Request buildRequest(String url, String body, String contentType) {
        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) {
            builder.post(RequestBody.create(MediaType.parse(contentType), body));
        }
        return builder.build();
    }

    private void execute(Request request, Callback callback) {
        Call call = client.newCall(request);
        Response response;
        try {
            response = call.execute();
        } catch (IOException e) {
            // onFailure runs on the caller's thread, and onResponse is then skipped.
            callback.onFailure(call, e);
            return;
        }
        try {
            // The callback owns the response and must close it, because this method does not.
            callback.onResponse(call, response);
        } catch (IOException e) {
            // 回调自身读响应失败，不再当作请求失败回调第二次
            MLog.e("http response callback failed", e);
        }
    }
}
