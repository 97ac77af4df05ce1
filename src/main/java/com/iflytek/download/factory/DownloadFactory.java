/*
 * Creates the process-wide download engine once, and wraps it in a new helper on each request.
 */
package com.iflytek.download.factory;

import android.content.Context;

import com.iflytek.download.DownloadHelperImpl;
import com.iflytek.download.manager.DownloadHelper;
import com.iflytek.download.manager.DownloadManager;

public class DownloadFactory {

    /**
     * Created lazily by createManager under the class lock.
     */
    private static DownloadManager manager;

    /**
     * 进程内只有一个下载引擎
     */
    public static synchronized DownloadManager createManager(Context context) {
        if (manager == null) {
            // The application context keeps the singleton from holding an Activity; later calls
            // ignore their context.
            manager = new DownloadManager(context.getApplicationContext());
        }
        return manager;
    }

    public static DownloadHelper createHelper(Context context, DownloadManager manager) {
        return new DownloadHelperImpl(context, manager);
    }
}
