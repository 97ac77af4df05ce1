/*
 * Resolves the app id from the IM_APPID manifest meta-data entry and falls back to the package
 * name.
 */
package com.iflytek.cloud.im.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取应用的IM appid：清单 meta-data "IM_APPID"，没有时用包名
 */
public class AppIdUtil {

    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // meta.get accepts any value type, and String.valueOf turns a numeric entry such as
            // 12345 into "12345".
            if (meta != null && meta.get("IM_APPID") != null) {
                return String.valueOf(meta.get("IM_APPID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogDebug.w("AppIdUtil", "no application info");
        }
        // The package name is also the result when the entry is missing or the package lookup
        // fails.
        return context.getPackageName();
    }
}
