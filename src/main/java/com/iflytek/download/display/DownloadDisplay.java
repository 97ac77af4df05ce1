package com.iflytek.download.display;

/**
 * 同 api.DownloadDisplay，界面实现可直接交给 DownloadHelperImpl.setDownloadDisplay
 */
public interface DownloadDisplay extends com.iflytek.download.api.DownloadDisplay {
}
