package com.iflytek.download.api;

import com.iflytek.download.display.DownloadObserver;

/**
 * 下载助手：manager.DownloadHelper 的下载调用加上界面按钮回调
 */
public interface DownloadHelper extends com.iflytek.download.manager.DownloadHelper, DownloadObserver {
}
