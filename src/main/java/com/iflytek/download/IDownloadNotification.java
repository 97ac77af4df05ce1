/*
 * Notification sink for download tasks. DownloadManager.dispatch calls cancelNotification with the
 * url on removal, and updateNotification with the task on other events except progress.
 */
package com.iflytek.download;

import com.iflytek.download.common.DownloadTask;

import java.util.Collection;

/**
 * 下载通知，由下载引擎在任务状态变化时调用
 */
public interface IDownloadNotification {
    void cancelAllNotification();

    void cancelNotification(String notificationId);

    void updateFinishInstallNotification(DownloadTask task);

    void updateNotification(DownloadTask task);

    void updateNotification(Collection<DownloadTask> tasks);
}
