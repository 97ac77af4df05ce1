/*
 * Download UI contract: it shows dialogs, status with current and total sizes, error tips and an
 * install prompt, can allow hiding through canHide, and can be dismissed.
 */
package com.iflytek.download.api;

import android.app.Dialog;

import com.iflytek.download.DownloadObserverInfo;

/**
 * 下载界面显示
 */
public interface DownloadDisplay {
    void dismiss();

    void showDialog(Dialog dialog);

    void showDownload(int status, String title, boolean canHide);

    void showErrorTipInfo(DownloadObserverInfo info);

    void showInstall(String title);

    void setProgress(int status, String title, boolean canHide, long currentSize, long totalSize);
}
