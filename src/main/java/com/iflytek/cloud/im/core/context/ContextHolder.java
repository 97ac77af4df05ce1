/*
 * Process-wide holder of a Context, set by init and read by RequestBuilder for device-type
 * detection.
 */
package com.iflytek.cloud.im.core.context;

import android.content.Context;

/**
 * 保存应用Context
 */
public class ContextHolder {
    private static Context context;

    public static void init(Context ctx) {
        // Prefers the application context so the static field does not keep an Activity alive.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context get() {
        return context;
    }
}
