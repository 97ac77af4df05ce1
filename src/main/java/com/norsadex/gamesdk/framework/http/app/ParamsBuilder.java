/*
 * The pluggable request builder. RequestParams.init calls buildUri, and HttpManager.post then
 * calls buildParams followed by buildSign on the same params.
 */
package com.norsadex.gamesdk.framework.http.app;

import com.norsadex.gamesdk.framework.http.RequestParams;
import com.norsadex.gamesdk.framework.http.annotation.HttpRequest;

import javax.net.ssl.SSLSocketFactory;

/**
 * 组装请求：地址、公共参数和签名。发送前依次调用 buildParams、buildSign。
 */
public interface ParamsBuilder {
    String buildUri(RequestParams params, HttpRequest httpRequest);

    String buildCacheKey(RequestParams params, String[] cacheKeys);

    SSLSocketFactory getSSLSocketFactory();

    void buildParams(RequestParams params);

    /**
     * signs comes from the annotation, or from the constructor for plain RequestParams, where it
     * may be null.
     */
    void buildSign(RequestParams params, String[] signs);
}
