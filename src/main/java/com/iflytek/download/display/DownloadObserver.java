/*
 * Callbacks for the download UI's hide and cancel buttons.
 */
package com.iflytek.download.display;

/**
 * 下载界面按钮回调
 */
public interface DownloadObserver {
    void onHide();

    void onCancel();
}
