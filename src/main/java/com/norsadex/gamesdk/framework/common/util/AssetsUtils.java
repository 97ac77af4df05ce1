/*
 * Reads an entire text file from the app's assets into a String.
 */
package com.norsadex.gamesdk.framework.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class AssetsUtils {
    private AssetsUtils() {
    }

    /**
     * 以 UTF-8 读取 assets 中的文本文件，读取失败返回 null
     */
    public static String getAssetsFileData(String fileName, Context context) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at end of stream, and the loop stops on any count that is not
                // positive.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                // Closing in finally releases the asset stream even when a read throws. That
                // IOException still reaches the catch below, which logs it and returns null.
                in.close();
            }
        } catch (IOException e) {
            LogUtils.e("read asset " + fileName + " failed: " + e);
            return null;
        }
    }
}
