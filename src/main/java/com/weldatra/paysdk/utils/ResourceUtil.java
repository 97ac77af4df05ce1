/*
 * Looks up a resource id by name inside the calling app's own package, through
 * Resources.getIdentifier.
 */
package com.weldatra.paysdk.utils;

import android.content.Context;

public class ResourceUtil {

    /**
     * 按名称查找应用资源 id（type 如 "id"、"layout"、"style"），找不到时返回 0。
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
