package com.iflytek.download;

import com.iflytek.download.api.DownloadObserver2;

/**
 * 一次下载请求的回调，任务到达终态（4、5、6）后由下载引擎解除绑定
 */
public abstract class DownloadTaskCallBack implements DownloadObserver2 {

    public DownloadObserver2 getObserver() {
        return this;
    }
}
