/*
 * Builds the local download folders for images, audio and video under an im directory, using
 * app-specific external storage and falling back to internal storage.
 */
package com.iflytek.cloud.im.core.constant;

import android.content.Context;

import java.io.File;

/**
 * 下载文件的本地目录：图片、语音、视频
 */
public class FileConstant {
    private static String root;

    /**
     * Must run before the getters; until then root is null and they return paths starting with
     * null/.
     */
    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable.
        if (base == null) {
            base = context.getFilesDir();
        }
        root = new File(base, "im").getPath();
    }

    public static String getPathImg() {
        return root + "/img";
    }

    public static String getPathAudio() {
        return root + "/audio";
    }

    public static String getPathVideo() {
        return root + "/video";
    }
}
