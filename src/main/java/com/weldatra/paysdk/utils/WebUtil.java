/*
 * Opens a URL with an ACTION_VIEW intent. NEW_TASK is added only for contexts that are not an
 * Activity, because Android needs it to start an activity from outside a task.
 */
package com.weldatra.paysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class WebUtil {

    /**
     * 用浏览器打开链接；没有可处理的应用时抛出 ActivityNotFoundException。
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
