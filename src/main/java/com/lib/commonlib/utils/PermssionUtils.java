/*
 * Checks whether the app holds the microphone permission.
 */
package com.lib.commonlib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermssionUtils {

    /**
     * 是否已获得录音权限（6.0 以下安装时即授予）
     */
    public static boolean isHadRecordPermision(Context context) {
        // Short-circuits below Android 6.0 (API 23), where runtime permissions and
        // Context.checkSelfPermission do not exist.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
