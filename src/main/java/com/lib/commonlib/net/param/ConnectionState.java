/*
 * Wraps one connection status code; compare connectionState with the constants, whose values are
 * not consecutive (0, 2, 5, 8).
 */
package com.lib.commonlib.net.param;

/**
 * 连接状态。本地 disConnect 不产生任何状态
 */
public class ConnectionState {

    public static final int CONNECTED = 0;

    /** 连接失败（地址无法解析、拒绝连接、连接超时） */
    public static final int CONNECT_FAIL = 2;

    /** 连接断开（对端关闭、读写出错） */
    public static final int CONNECTION_LOST = 5;

    /** 读超时（ConnectionParam 的 readTimeout 内没有收到数据） */
    public static final int TIMEOUT = 8;

    public int connectionState;

    public ConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }
}
