package com.lib.commonlib.net.intefaces;

import com.lib.commonlib.net.param.ConnectionState;

/**
 * 连接回调。onReceive 与 onConnectionStatus 在客户端自己的读线程上回调，
 * onSend 在调用 sendData 的线程上回调
 */
public interface IConnectCallBack<T> {

    void onReceive(T data);

    void onSend(boolean result, T data);

    void onConnectionStatus(ConnectionState state);
}
