/*
 * Sends each message both to Android logcat and to LogStorage with a one-letter level, always
 * under the one shared tag.
 */
package com.lib.commonlib.utils;

import android.util.Log;

import com.lib.commonlib.log.LogStorage;

/**
 * 日志工具，统一使用 setLogTag 设置的 tag
 */
public final class MLog {

    /**
     * Volatile so a tag set on one thread is used by log calls on every thread.
     */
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

    public static void i(String msg) {
        Log.i(logTag, msg);
        LogStorage.append("I", logTag, msg, null);
    }

    public static void d(String msg) {
        Log.d(logTag, msg);
        LogStorage.append("D", logTag, msg, null);
    }

    public static void e(String msg) {
        Log.e(logTag, msg);
        LogStorage.append("E", logTag, msg, null);
    }

    /**
     * Passes the throwable on to both logcat and LogStorage.
     */
    public static void e(String msg, Throwable t) {
        Log.e(logTag, msg, t);
        LogStorage.append("E", logTag, msg, t);
    }
}
