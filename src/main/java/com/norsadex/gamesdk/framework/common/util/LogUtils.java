/*
 * Writes info and error messages to the Android log under the single tag "NorsaDex".
 */
package com.norsadex.gamesdk.framework.common.util;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "NorsaDex";

    private LogUtils() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
