package com.lib.commonlib.utils;

import android.util.Log;

/**
 * 日志工具，统一使用 setLogTag 设置的 tag
 */
public final class MLog {

    private static volatile String logTag = "MLog";

    /**
     * 为 true 时 LogStorage 会把日志保存到文件
     */
    public static boolean logSaveToFileFlag = false;

    private MLog() {
    }

    public static void setLogTag(String tag) {
        logTag = tag;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static void i(String msg) {
        Log.i(logTag, msg);
    }

    public static void d(String msg) {
        Log.d(logTag, msg);
    }

    public static void e(String msg) {
        Log.e(logTag, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(logTag, msg, t);
    }
}
