/*
 * Reads and writes string values in one private preferences file shared by all callers.
 */
package com.lib.commonlib.utils;

import android.content.Context;

/**
 * 公共库的 SharedPreferences 读写（固定文件名）
 */
public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "commonlib_prefs";

    public static String getStringValue(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putStringValue(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so the call does not
        // block.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
