/*
 * Helper calls that bind or unbind a one-shot callback for a url and start a download with flags.
 */
package com.iflytek.download.manager;

import com.iflytek.download.DownloadTaskCallBack;

/**
 * 下载助手的下载调用，实现为 DownloadHelperImpl
 */
public interface DownloadHelper {
    void bindObserver(String url, DownloadTaskCallBack callback);

    void download(int type, String title, String desc, String url, String filePath, int flags);

    void unBindObserver(String url);
}
