/*
 * Integer task states used by the download engine.
 */
package com.iflytek.download.common;

/**
 * 下载任务状态（1 等待中、2 暂停 不使用）
 */
public class DownloadStatus {
    public static final int READY = 0;
    public static final int RUNNING = 3;
    public static final int SUCCESS = 4;
    public static final int STOPPED = 5;
    public static final int ERROR = 6;
    public static final int INSTALL_START = 7;
    public static final int INSTALL_FINISHED = 8;

    /**
     * Success and both install states count as completed, but stopped and error do not, which is
     * why DownloadManager.remove deletes their partial files.
     */
    public static boolean isCompleted(int status) {
        return status == SUCCESS || status == INSTALL_START || status == INSTALL_FINISHED;
    }
}
