/*
 * Holds the default upload directory, built from the external storage root path.
 */
package com.iflytek.http.request;

import android.os.Environment;

public class MultipartConstants {
	/** 默认上传文件所在目录 */
	public static String UPLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iflytek/upload";
}
