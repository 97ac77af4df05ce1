/*
 * Shapes each request whose annotation names this builder. buildUri turns the annotation's path
 * into a full URL through SdkManager. buildParams makes the request a JSON POST, adds the token
 * header and the shared body fields, and buildSign then signs the resulting body. All values are
 * read from SdkManager at build time, so its game config must be set before any request is built.
 */
package com.norsadex.gamesdk.core.http.common;

import com.norsadex.gamesdk.core.entity.NorsaDexGameConfig;
import com.norsadex.gamesdk.core.handler.SdkManager;
import com.norsadex.gamesdk.framework.common.util.KeyValue;
import com.norsadex.gamesdk.framework.common.util.MD5;
import com.norsadex.gamesdk.framework.http.HttpMethod;
import com.norsadex.gamesdk.framework.http.RequestParams;
import com.norsadex.gamesdk.framework.http.annotation.HttpRequest;
import com.norsadex.gamesdk.framework.http.app.ParamsBuilder;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

public class NorsaDexParamsBuilder implements ParamsBuilder {

    @Override
    public void buildParams(RequestParams params) {
        params.setMethod(HttpMethod.POST);
        params.setAsJsonContent(true);
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        // The HS-Token header is sent only while SdkManager reports a login.
        if (SdkManager.getInstance().isLogin()) {
            params.addHeader("HS-Token", SdkManager.getInstance().getLoginInfo().user_token);
        }

        NorsaDexGameConfig gameConfig = SdkManager.getInstance().getGameConfig();
        params.addBodyParameter("game_id", gameConfig.getGame_id());
        params.addBodyParameter("ch_id", gameConfig.getChannel_id());
        params.addBodyParameter("sub_ch_id", gameConfig.getChannel_sub_id());
        // The millisecond timestamp changes on every request, so two identical requests still get
        // different signatures.
        params.addBodyParameter("ts", System.currentTimeMillis() + "");
        params.addBodyParameter("device", SdkManager.getInstance().getDeviceInfo());

    }

    @Override
    public void buildSign(RequestParams params, String[] signs) {

        // With no body params, no ch_sign is added at all.
        if (params == null || params.getTempBodyParams().isEmpty()) {
            return;
        }
        List<KeyValue> signParams = params.getTempBodyParams();
        // Keys are ordered by an English Collator, not by raw char codes, so the server must sort
        // them the same way for signatures to match.
        Collections.sort(signParams, new Comparator<KeyValue>() {
            final Collator c = Collator.getInstance(Locale.ENGLISH);

            @Override
            public int compare(KeyValue o1, KeyValue o2) {
                return c.getCollationKey(o1.key).compareTo(c.getCollationKey(o2.key));
            }
        });
        // sign = upper-case MD5 of "k1=v1&k2=v2&...&key=<sign key>" over the key-sorted body params
        StringBuilder sb = new StringBuilder();
        for (KeyValue kv : signParams) {

            // For body params game_id=7 and ts=100, the signed string is
            // game_id=7&ts=100&key=<sign key>, with pairs in sorted key order.
            sb.append(kv.key).append("=").append(kv.value).append("&");
        }
        sb.append("key=").append(SdkManager.getInstance().getSignKey());
        String md5sign = MD5.md5(sb.toString()).toUpperCase();

        // ch_sign is added after hashing, so it is not itself part of the signed string.
        params.addBodyParameter("ch_sign", md5sign);
    }

    @Override
    public String buildCacheKey(RequestParams params, String[] cacheKeys) {
        return null;
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }

    @Override
    public String buildUri(RequestParams requestParams, HttpRequest httpRequest) {
        // Only the annotation's path is used to build the URL; requestParams plays no part in it.
        return SdkManager.getInstance().buildUrl(httpRequest.path());
    }
}
