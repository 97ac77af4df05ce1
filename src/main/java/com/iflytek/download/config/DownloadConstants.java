/*
 * Shared download defaults: a save directory under external storage, computed when the class
 * loads, and the two local error codes.
 */
package com.iflytek.download.config;

import android.os.Environment;

public class DownloadConstants {

    /** 默认下载目录 */
    public static String DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iflytek/download";

    /** 错误码：网络连接或读取失败；服务器的HTTP错误以其状态码作为错误码 */
    public static final int ERROR_NETWORK = 1;
    /** 错误码：本地文件无法写入 */
    public static final int ERROR_FILE = 2;
}
