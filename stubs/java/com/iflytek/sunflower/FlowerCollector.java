/*
 * Stand-in for the third-party analytics collector (com.iflytek.sunflower.FlowerCollector):
 * events and errors are only written to the log.
 */
package com.iflytek.sunflower;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlowerCollector {

    public static void onEvent(Context context, String eventId) {
        Log.d("FlowerCollector", "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.d("FlowerCollector", "event " + eventId + " " + params);
    }

    public static void onError(Context context, String errorId, String msg) {
        Log.d("FlowerCollector", "error " + errorId + " " + msg);
    }
}
