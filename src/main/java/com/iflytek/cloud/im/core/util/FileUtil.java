/*
 * Computes a file's MD5 by streaming the file in 8 KB chunks.
 */
package com.iflytek.cloud.im.core.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * @return 文件内容的MD5（小写十六进制），读取失败返回null
     */
    public static String getFileMd5(String path) throws FileNotFoundException {
        // The stream is opened outside the try, so a missing file throws FileNotFoundException to
        // the caller instead of returning null.
        FileInputStream in = new FileInputStream(path);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, and only the n bytes actually read are fed to the
            // digest.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // %02x pads each byte to two lowercase hex digits, so byte 0x0a becomes "0a" and
                // the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            LogDebug.e("FileUtil", "md5 failed", e);
            return null;
        } finally {
            try {
                // A failure on close is ignored so it cannot replace the result or the earlier
                // exception.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
