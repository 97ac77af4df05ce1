/*
 * Wraps android.util.Log so debug, info and warning output all pass through one constant switch.
 */
package com.iflytek.util.log;

import android.util.Log;

/**
 * 日志输出，带调试开关
 */
public class Logging {

	/**
	 * Constant true, so every call below always logs.
	 */
	private static final boolean DEBUG = true;

	public static boolean isDebugLogging() {
		return DEBUG;
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, msg);
		}
	}
}
