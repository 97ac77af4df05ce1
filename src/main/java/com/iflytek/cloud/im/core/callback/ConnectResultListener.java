/*
 * Callback for one ConnectCore.connect attempt: one of the two methods is called per attempt.
 */
package com.iflytek.cloud.im.core.callback;

/**
 * 长连接认证结果
 */
public interface ConnectResultListener {
    void onConnected();

    /**
     * errCode is the server's ret value or a local IMClientError code.
     */
    void onConnectFailed(int errCode);
}
