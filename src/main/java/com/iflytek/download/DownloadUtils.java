/*
 * Turns download error codes into user-facing text. The two DownloadConstants codes and 404 get
 * their own messages, and any other code is echoed in a generic message.
 */
package com.iflytek.download;

import android.content.Context;

import com.iflytek.download.config.DownloadConstants;

public class DownloadUtils {

    /**
     * 下载错误码的说明文字
     */
    public static String getDownloadErrorDescription(Context context, int errorCode) {
        switch (errorCode) {
            case DownloadConstants.ERROR_NETWORK:
                return "网络连接失败，请稍后重试";
            case DownloadConstants.ERROR_FILE:
                return "文件保存失败，请检查存储空间";
            // HTTP failures reuse the status as the error code, so 404 here means the server
            // answered not found.
            case 404:
                return "下载的文件不存在";
            default:
                return "下载失败（错误码 " + errorCode + "）";
        }
    }
}
