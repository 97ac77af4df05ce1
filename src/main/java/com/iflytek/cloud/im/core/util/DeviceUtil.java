/*
 * Classifies the device as a pad or not by its screen size bucket.
 */
package com.iflytek.cloud.im.core.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 设备类型：平板或手机
 */
public class DeviceUtil {

    public static boolean isPad(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The mask isolates the size bits. LARGE and XLARGE count as a pad, while SMALL, NORMAL
        // and UNDEFINED do not.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
