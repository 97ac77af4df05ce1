/*
 * Receives an info object when a task is added, progresses, changes status or is removed.
 */
package com.iflytek.download.api;

import com.iflytek.download.DownloadObserverInfo;

/**
 * 下载任务事件监听（可能在下载线程上回调）
 */
public interface DownloadTaskObserver {
    void onAdded(DownloadObserverInfo info);

    void onProgress(DownloadObserverInfo info);

    void onRemoved(DownloadObserverInfo info);

    void onStatusChanged(DownloadObserverInfo info);
}
