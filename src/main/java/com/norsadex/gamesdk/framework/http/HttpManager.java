/*
 * Carries an SDK request from a RequestParams to a callback. post prepares the params and
 * schedules the work. A worker thread then calls send for the blocking HttpURLConnection exchange.
 * Every outcome, including preparation failures, goes through deliver onto the main Handler.
 * resultType decides once per call whether the reply stays a String or goes through Gson. NorsaDex
 * holds one instance, whose thread pool serves every request made through NorsaDex.http().
 */
package com.norsadex.gamesdk.framework.http;

import android.os.Handler;
import android.os.Looper;

import com.norsadex.gamesdk.framework.JsonUtils;
import com.norsadex.gamesdk.framework.common.Callback;
import com.norsadex.gamesdk.framework.common.util.KeyValue;
import com.norsadex.gamesdk.framework.common.util.LogUtils;
import com.norsadex.gamesdk.framework.http.app.ParamsBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP 请求：参数在调用线程组装和签名，请求在工作线程发送，应答按回调的泛型类型用 Gson 解析，
 * 回调在主线程执行（onStarted、onSuccess 或 onError、onFinished）。
 */
public class HttpManager {
    /**
     * The timeout applies separately to connecting and to each read, so a slow request can take
     * longer than 15 seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Every callback is posted through this main-looper Handler, so callbacks run on the UI thread
     * in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The cached pool starts a thread for each concurrent request and reuses idle threads. Daemon
     * threads do not keep the process's JVM alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NorsaDex-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    public <T> void post(final RequestParams params, final Callback.CommonCallback<T> callback) {
        params.setMethod(HttpMethod.POST);
        try {
            params.init();
            ParamsBuilder builder = params.getBuilder();
            if (builder != null) {
                builder.buildParams(params);
                builder.buildSign(params, params.getSigns());
            }
        } catch (Throwable ex) {
            // Preparation errors still produce onError and onFinished on the main thread, but
            // onStarted is never called and nothing is sent.
            deliver(callback, null, ex);
            return;
        }
        // Only ProgressCallback callers get onStarted. It is posted before the work is queued, so
        // it reaches the main thread ahead of the result.
        if (callback instanceof Callback.ProgressCallback) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((Callback.ProgressCallback<T>) callback).onStarted();
                }
            });
        }
        // resultType is computed on the calling thread from the callback's class. A callback with
        // no generic type argument anywhere in its hierarchy yields String, so the raw reply is
        // passed through.
        final Type resultType = resultType(callback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String reply = send(params);
                    // A String result type skips Gson. Otherwise, a reply that is not valid JSON
                    // for the type throws and becomes onError, and an empty reply makes Gson
                    // return null, which reaches onSuccess.
                    T result = resultType == String.class ? (T) reply : JsonUtils.<T>fromJson(reply, resultType);
                    deliver(callback, result, null);
                } catch (Throwable ex) {
                    deliver(callback, null, ex);
                }
            }
        });
    }

    /**
     * Exactly one of onSuccess or onError(error, false) runs first. If that call throws, onError
     * is called again with the thrown exception and isOnCallback true. onFinished runs in every
     * case.
     */
    private <T> void deliver(final Callback.CommonCallback<T> callback, final T result, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error == null) {
                        callback.onSuccess(result);
                    } else {
                        LogUtils.e("request failed: " + error);
                        callback.onError(error, false);
                    }
                } catch (Throwable ex) {
                    callback.onError(ex, true);
                } finally {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * This call blocks and runs on a pool thread. A body is written only for POST.
     */
    private static String send(RequestParams params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(params.getUri()).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(params.getMethod().name());
            if (params.isAsJsonContent()) {
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            }
            // Headers are applied after the JSON content type, so a Content-Type header added to
            // the params replaces it.
            for (KeyValue header : params.getHeaders()) {
                conn.setRequestProperty(header.key, String.valueOf(header.value));
            }
            if (params.getMethod() == HttpMethod.POST) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(params.getBodyContent().getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // Integer division accepts any 2xx status. For example, 200 and 204 give 2 and pass,
            // while 304 gives 3 and throws an IOException naming the status and uri.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " " + params.getUri());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs even when the status check or the read throws.
            conn.disconnect();
        }
    }

    /**
     * 回调类声明的结果类型，如 HttpResultCallback<NorsaDexRespType<X>> 的子类得到 NorsaDexRespType<X>
     */
    private static Type resultType(Object callback) {
        // Walks from the callback's class up its superclasses. At each level it checks the generic
        // superclass first, then the generic interfaces, and returns the first type argument
        // found. For example, an anonymous new Callback.CommonCallback<Foo>() {} has a plain
        // Object superclass, so Foo comes from its interface.
        for (Class<?> cls = callback.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            for (Type face : cls.getGenericInterfaces()) {
                if (face instanceof ParameterizedType) {
                    return ((ParameterizedType) face).getActualTypeArguments()[0];
                }
            }
        }
        return String.class;
    }
}
