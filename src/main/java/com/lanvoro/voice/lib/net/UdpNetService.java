/*
 * setConnectCallBack wraps the caller's listener: receive and send events pass through unchanged,
 * and a CONNECTED status first sends a bind request.
 */
package com.lanvoro.voice.lib.net;

import com.lib.commonlib.net.client.DefaultUdpClient;
import com.lib.commonlib.net.intefaces.IConnectCallBack;
import com.lib.commonlib.net.param.ConnectionState;
import com.lanvoro.voice.lib.tlv.protocol.UdpBindReq;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 实时语音连接（UDP），一个数据报一条信令。连上后先发 UdpBindReq，
 * 服务器据此记下本端地址，不说话的成员也能收到语音
 */
public class UdpNetService extends NetService {

    @SuppressWarnings("unchecked")
    public void setClient(DefaultUdpClient client) {
        bind(client);
    }

    @Override
    public void setConnectCallBack(final IConnectCallBack<TlvSignal> callBack) {
        // setConfigParam must have run before the link connects, or param is null when CONNECTED
        // arrives and getSessionId throws.
        super.setConnectCallBack(new IConnectCallBack<TlvSignal>() {
            @Override
            public void onReceive(TlvSignal data) {
                callBack.onReceive(data);
            }

            @Override
            public void onSend(boolean result, TlvSignal data) {
                callBack.onSend(result, data);
            }

            @Override
            public void onConnectionStatus(ConnectionState state) {
                if (state.connectionState == ConnectionState.CONNECTED) {
                    UdpBindReq bind = new UdpBindReq();
                    bind.setSessionId(param.getSessionId());
                    // The bind is handed to the client before the caller hears of CONNECTED, so
                    // anything the caller sends in response comes after it.
                    sendData(bind);
                }
                callBack.onConnectionStatus(state);
            }
        });
    }
}
