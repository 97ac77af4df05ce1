/*
 * TCP variant of NetService: setClient must run before the inherited connect or send methods,
 * because it binds the client and registers the tlv parser.
 */
package com.lanvoro.voice.lib.net;

import android.os.Handler;

import com.lib.commonlib.net.client.DefaultTcpClient;
import com.lib.commonlib.utils.MLog;

/**
 * 信令连接（TCP），帧按 tlv 消息头的长度切分
 */
public class TcpNetService extends NetService {

    private Handler handler;

    @SuppressWarnings("unchecked")
    public void setClient(DefaultTcpClient client) {
        bind(client);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 登录成功。本机的服务器不需要心跳，只记录日志
     */
    public void onLoginSuccess() {
        MLog.i("tcp login success");
    }
}
