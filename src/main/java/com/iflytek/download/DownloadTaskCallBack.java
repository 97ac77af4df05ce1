/*
 * Abstract observer whose getObserver returns itself. DownloadManager.dispatch removes observers
 * of this type after delivering status 4, 5 or 6.
 */
package com.iflytek.download;

import com.iflytek.download.api.DownloadTaskObserver;

/**
 * 一次下载请求的回调，任务到达终态（4、5、6）后由下载引擎解除绑定
 */
public abstract class DownloadTaskCallBack implements DownloadTaskObserver {

    public DownloadTaskObserver getObserver() {
        return this;
    }
}
