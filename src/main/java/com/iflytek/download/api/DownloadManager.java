/*
 * Download engine contract in which every task is addressed by url. It registers observers, starts
 * a download with a type, titles, save directory and flags, and returns task infos. It also
 * removes, restarts, resumes or stops single tasks, tasks of one type, or all tasks.
 */
package com.iflytek.download.api;

import android.os.Bundle;

import com.iflytek.download.DownloadObserverInfo;

import java.util.List;

/**
 * 下载引擎接口，任务以url区分
 */
public interface DownloadManager {
    void addObserver(String url, DownloadTaskObserver observer);

    void removeObserver(String url);

    /**
     * @param filePath 保存目录，文件名由引擎决定
     * @param flags    网络标记（低16位）
     */
    void download(int type, String title, String desc, String url, String filePath, Bundle extra, int flags);

    void changeAllVisibility(boolean visibility);

    void changeVisibility(String url, boolean visibility);

    /** 返回 ArrayList */
    List<DownloadObserverInfo> getAllDownloadInfos();

    DownloadObserverInfo getDownloadInfo(String url);

    /** 返回 ArrayList */
    List<DownloadObserverInfo> getDownloadInfos(int type);

    void remove(String url);

    void removeByType(int type);

    void removeAll();

    void restart(String url);

    void restartAll();

    void resume(String url);

    void resumeAll();

    void stop(String url);

    void stopAll();
}
