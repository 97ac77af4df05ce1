package com.norletix.audio.interfaces;

/**
 * 状态回调。state：0 = 开始，1 = 结束，2 = 出错
 */
public interface AudioStatusCallback {
    void onStatus(int state, String statusInfo, String curFileName);
}
