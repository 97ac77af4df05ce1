/*
 * Stand-in for another member of a voice room (another player's device), built from the SDK's own
 * net services and TLV signals. Tests drive it directly; the console drives it with lines
 *   voice join <user> <room>              the member logs in to the room
 *   voice say <user> <text> [ext1 ext2]   it sends a text chat message (msgType 1)
 *   voice leave <user>                    it logs out and disconnects
 *   voice server stop | start             stops or restarts the room server
 * Each signal the member gets on TCP is printed as "voice <user> got <Signal> <json>".
 */
package com.lanvoro.voice.stub;

import com.lanvoro.voice.lib.net.TcpNetService;
import com.lanvoro.voice.lib.net.UdpNetService;
import com.lanvoro.voice.lib.server.ServerConfig;
import com.lanvoro.voice.lib.tlv.protocol.LoginRoomReq;
import com.lanvoro.voice.lib.tlv.protocol.LoginRoomResp;
import com.lanvoro.voice.lib.tlv.protocol.LogoutRoomReq;
import com.lanvoro.voice.lib.tlv.protocol.RoomSignal;
import com.lanvoro.voice.lib.tlv.protocol.SendMessageReq;
import com.lib.commonlib.net.client.DefaultTcpClient;
import com.lib.commonlib.net.client.DefaultUdpClient;
import com.lib.commonlib.net.intefaces.IConnectCallBack;
import com.lib.commonlib.net.param.ConnectionParam;
import com.lib.commonlib.net.param.ConnectionState;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.renvatec.tlv.signal.TlvSignal;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VoicePeer {

    private static final Map<String, VoicePeer> peers = new ConcurrentHashMap<>();

    public final String userId;
    private String roomId;
    private final TcpNetService tcp = new TcpNetService();
    private final UdpNetService udp = new UdpNetService();
    private final List<TlvSignal> received = new CopyOnWriteArrayList<>();
    /** Audio frames (SendMessageReq msgType 0) the member got on UDP. */
    public final LinkedBlockingQueue<SendMessageReq> audio = new LinkedBlockingQueue<>();
    private final Semaphore connected = new Semaphore(0);
    private long timestamp;

    public static void command(List<String> w) throws Exception {
        switch (w.get(0)) {
            case "server":
                if ("stop".equals(w.get(1))) {
                    VoiceRoomServer.stop();
                } else {
                    VoiceRoomServer.start();
                }
                return;
            case "join":
                join(w.get(1), w.get(2));
                return;
            case "say":
                peers.get(w.get(1)).say(w.get(2), w.size() > 3 ? w.get(3) : null, w.size() > 4 ? w.get(4) : null);
                return;
            case "leave":
                peers.get(w.get(1)).leave();
                return;
            default:
                System.out.println("error unknown voice command " + w.get(0));
        }
    }

    public static VoicePeer join(String userId, String roomId) throws Exception {
        VoicePeer peer = new VoicePeer(userId);
        peer.login(roomId);
        peers.put(userId, peer);
        return peer;
    }

    private VoicePeer(String userId) {
        this.userId = userId;
        tcp.setClient(new DefaultTcpClient());
        tcp.setConnectCallBack(new Callback(false));
        udp.setClient(new DefaultUdpClient());
        udp.setConnectCallBack(new Callback(true));
    }

    private void login(String roomId) throws Exception {
        this.roomId = roomId;
        tcp.setConfigParam(ConnectionParam.create().setAddress(ServerConfig.getInstance().getHost(),
                ServerConfig.getInstance().getPort()).setType("TCP").build());
        tcp.connect();
        if (!connected.tryAcquire(5, TimeUnit.SECONDS)) {
            throw new IOException("voice server not reachable");
        }
        tcp.sendData(room(new LoginRoomReq()));
        LoginRoomResp resp = await(LoginRoomResp.class, 5000);
        udp.setConfigParam(ConnectionParam.create().setAddress(resp.getUdpHost(), resp.getUdpPort()).setType("UDP")
                .setSessionId(resp.getSessionId()).build());
        udp.connect();
        connected.tryAcquire(5, TimeUnit.SECONDS);
    }

    public void say(String text, String ext1, String ext2) {
        SendMessageReq req = room(new SendMessageReq());
        req.setMsgType((byte) 1);
        req.setTextMsg(text);
        req.setExt1(ext1);
        req.setExt2(ext2);
        tcp.sendData(req);
    }

    /** Sends one encoded audio frame over UDP, as a member on the mic does. */
    public void sendAudio(byte[] frame, int sampleRate, byte encodeType) {
        SendMessageReq req = room(new SendMessageReq());
        req.setMsgBody(frame);
        req.setSampleRate(sampleRate);
        req.setVoiceEncodeType(encodeType);
        req.setTimestemp(++timestamp);
        udp.sendData(req);
    }

    public void leave() {
        peers.remove(userId);
        tcp.sendData(room(new LogoutRoomReq()));
        tcp.disConnect();
        udp.disConnect();
    }

    /** The first signal of the type got on TCP (removed), or null after ms. */
    public <T extends TlvSignal> T await(Class<T> type, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            for (TlvSignal s : received) {
                if (type.isInstance(s) && received.remove(s)) {
                    return type.cast(s);
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    private <T extends RoomSignal> T room(T signal) {
        signal.setAppId("");
        signal.setRoomId(roomId);
        signal.setUserId(userId);
        return signal;
    }

    private class Callback implements IConnectCallBack<TlvSignal> {
        private final boolean isUdp;

        Callback(boolean isUdp) {
            this.isUdp = isUdp;
        }

        @Override
        public void onReceive(TlvSignal data) {
            if (isUdp) {
                if (data instanceof SendMessageReq && ((SendMessageReq) data).getMsgType() == 0) {
                    audio.add((SendMessageReq) data);
                }
                return;
            }
            received.add(data);
            System.out.println("voice " + userId + " got " + data.getClass().getSimpleName() + " "
                    + DataJsonTranslation.objectToJson(data));
        }

        @Override
        public void onSend(boolean result, TlvSignal data) {
        }

        @Override
        public void onConnectionStatus(ConnectionState state) {
            if (state.connectionState == ConnectionState.CONNECTED) {
                connected.release();
            } else if (!isUdp) {
                System.out.println("voice " + userId + " disconnected");
            }
        }
    }
}
