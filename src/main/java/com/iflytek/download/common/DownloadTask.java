/*
 * Mutable state of one download. The request fields are fixed at construction, and the download
 * thread later writes the file path, mime type, status, byte counts, error code, range support,
 * visibility and change time. These fields are volatile so that the pool thread and readers see
 * each other's writes, but a group of related fields is not updated as one atomic step.
 */
package com.iflytek.download.common;

import android.os.Bundle;

/**
 * 下载任务（下载引擎内部模型）
 */
public class DownloadTask {
    private final int type;
    private final String title;
    private final String desc;
    private final String url;
    /** 调用者给出的保存目录 */
    private final String specifiedPath;
    private final Bundle extra;
    /**
     * Holds only the low 16 bits of the caller's flags, as masked by DownloadManager.download.
     */
    private final int netType;
    /** 下载文件的完整路径，收到响应后确定 */
    private volatile String filePath;
    private volatile String mimeType;
    /**
     * Starts at 0 (ready) and then takes DownloadStatus values.
     */
    private volatile int status = DownloadStatus.READY;
    /**
     * Set from Content-Length, which is -1 when unknown; save replaces a non-positive total with
     * the number of bytes actually read.
     */
    private volatile long totalBytes;
    /**
     * Reset to 0 by every start, so a restart counts from the beginning.
     */
    private volatile long currentBytes;
    /**
     * 0 on success; otherwise an HTTP status or a DownloadConstants code.
     */
    private volatile int errorCode;
    /**
     * True when the server sent Accept-Ranges: bytes. It is only recorded, and every run still
     * writes the file from its start.
     */
    private volatile boolean range;
    private volatile boolean visibility;
    /**
     * Set on every status change, in milliseconds since the epoch.
     */
    private volatile long lastDownloadTime;

    public DownloadTask(int type, String title, String desc, String url, String specifiedPath, Bundle extra,
            int netType) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.specifiedPath = specifiedPath;
        this.extra = extra;
        this.netType = netType;
        // A task starts visible unless its network flags carry the no-notification bit 0x08.
        this.visibility = !DownloadFlags.isNotificationDisabled(netType);
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getSpecifiedPath() {
        return specifiedPath;
    }

    public Bundle getExtra() {
        return extra;
    }

    public int getNetType() {
        return netType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isRange() {
        return range;
    }

    public void setRange(boolean range) {
        this.range = range;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public long getLastDownloadTime() {
        return lastDownloadTime;
    }

    public void setLastDownloadTime(long lastDownloadTime) {
        this.lastDownloadTime = lastDownloadTime;
    }
}
