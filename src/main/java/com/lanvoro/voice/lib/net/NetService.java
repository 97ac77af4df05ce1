/*
 * Wraps a commonlib client and acts as its data parser. bind stores the client and registers this
 * object, so frames the client reads pass through frameLength and decode, and sends pass through
 * encode, all delegated to TlvManager. A subclass must call bind before any other method, since
 * each one dereferences client.
 */
package com.lanvoro.voice.lib.net;

import com.lib.commonlib.net.client.BaseClient;
import com.lib.commonlib.net.intefaces.IConnectCallBack;
import com.lib.commonlib.net.intefaces.IDataParser;
import com.lib.commonlib.net.param.ConnectionParam;
import com.renvatec.tlv.TlvManager;
import com.renvatec.tlv.signal.TlvSignal;

/**
 * 在 commonlib 的 TCP/UDP 客户端上收发 v2 tlv 信令
 */
abstract class NetService implements IDataParser<TlvSignal> {

    BaseClient<TlvSignal> client;

    /**
     * Kept so subclasses can read it later, as UdpNetService does for the session id when the link
     * comes up.
     */
    ConnectionParam param;

    final void bind(BaseClient<TlvSignal> client) {
        this.client = client;
        client.setDataParser(this);
    }

    public void setConnectCallBack(IConnectCallBack<TlvSignal> callBack) {
        client.setConnectCallBack(callBack);
    }

    public void setConfigParam(ConnectionParam param) {
        this.param = param;
        client.setConfigParam(param);
    }

    public void connect() {
        client.connect();
    }

    public void disConnect() {
        client.disConnect();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void sendData(TlvSignal signal) {
        // A null signal is dropped without any error or callback.
        if (signal != null) {
            client.sendData(signal);
        }
    }

    @Override
    public byte[] encode(TlvSignal data) {
        return TlvManager.getInstance().encodeData(data);
    }

    @Override
    public TlvSignal decode(byte[] frame) {
        return TlvManager.getInstance().decode(frame);
    }

    @Override
    public int frameLength(byte[] buf, int len) {
        // len counts the valid bytes in buf; TlvManager decides from them how long the next frame
        // is.
        return TlvManager.getInstance().frameLength(buf, len);
    }
}
