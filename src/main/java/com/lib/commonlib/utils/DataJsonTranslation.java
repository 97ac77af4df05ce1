/*
 * Converts between objects and JSON with one shared Gson instance; any parse exception is logged
 * together with the input text and turned into null.
 */
package com.lib.commonlib.utils;

import com.google.gson.Gson;

/**
 * JSON 与对象互转，解析失败返回 null
 */
public class DataJsonTranslation {

    private static final Gson gson = new Gson();

    public static String objectToJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T jsonToObject(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            MLog.e("jsonToObject failed: " + json, e);
            return null;
        }
    }
}
