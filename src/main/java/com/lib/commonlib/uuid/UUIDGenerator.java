/*
 * Keeps one random UUID per app data store in its own preferences file and creates it on the first
 * request.
 */
package com.lib.commonlib.uuid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 每次安装生成一次的 UUID，保存在 SharedPreferences 中
 */
public class UUIDGenerator {

    private static final String PREFS_NAME = "commonlib_uuid";

    private static final String KEY_UUID = "uuid";

    /**
     * Synchronized so two concurrent first calls cannot create and return two different UUIDs.
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes to disk before returning, so the value is stored before any caller
            // uses it.
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /**
     * 读取同一存储中的其它值
     */
    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
