/*
 * Shares one Gson with default settings across the SDK; gson() exposes it for callers that build
 * JSON trees, as RequestParams.getBodyContent does.
 */
package com.norsadex.gamesdk.framework;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 工具（Gson）
 */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static Gson gson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
