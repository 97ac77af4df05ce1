/*
 * Keeps one SharedPreferences file for IM data behind a static instance that init sets.
 * getInstance returns null until init has run, and each later init replaces the instance.
 */
package com.iflytek.cloud.im.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * IM的SharedPreferences
 */
public class SharedPrefUtil {
    private static SharedPrefUtil instance;
    private final SharedPreferences prefs;

    private SharedPrefUtil(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        prefs = context.getSharedPreferences("com.iflytek.cloud.im", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SharedPrefUtil(context);
    }

    public static SharedPrefUtil getInstance() {
        return instance;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // commit writes synchronously and blocks the caller until the value is stored; its boolean
        // result is discarded.
        prefs.edit().putString(key, value).commit();
    }
}
