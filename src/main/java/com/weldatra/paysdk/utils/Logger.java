/*
 * Thin static wrappers over android.util.Log: log and debug both write at debug level, and error
 * writes at error level.
 */
package com.weldatra.paysdk.utils;

import android.util.Log;

public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
