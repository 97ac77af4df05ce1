/*
 * Stand-in for the real-time voice room server (not available here). It speaks the project's own
 * v2 TLV signals (com.lanvoro.voice.lib.tlv.protocol) on loopback: TCP signalling on the port of
 * server.ServerConfig, UDP audio on a free port told in the login answer. Rooms are the members'
 * room ids; nothing else is kept.
 *   LoginRoomReq   -> LoginRoomResp {0, udp address, session id}; LoginRoomNotify to the others
 *   LogoutRoomReq / socket closed -> LogoutRoomNotify to the others
 *   OnMicReq micType 1 -> OnMicResp {1, 0}; micType 0 needs no answer
 *   SendMessageReq (chat) on TCP -> relayed unchanged to the others of the room
 *   UdpBindReq on UDP -> the member's UDP address; SendMessageReq (audio) -> forwarded to the others
 */
package com.lanvoro.voice.stub;

import com.lanvoro.voice.lib.server.ServerConfig;
import com.lanvoro.voice.lib.tlv.MessageBuilder;
import com.lanvoro.voice.lib.tlv.protocol.LoginRoomReq;
import com.lanvoro.voice.lib.tlv.protocol.LoginRoomResp;
import com.lanvoro.voice.lib.tlv.protocol.LogoutRoomReq;
import com.lanvoro.voice.lib.tlv.protocol.OnMicReq;
import com.lanvoro.voice.lib.tlv.protocol.OnMicResp;
import com.lanvoro.voice.lib.tlv.protocol.SendMessageReq;
import com.lanvoro.voice.lib.tlv.protocol.UdpBindReq;
import com.lanvoro.voice.lib.tlv.protocol.notify.LoginRoomNotify;
import com.lanvoro.voice.lib.tlv.protocol.notify.LogoutRoomNotify;
import com.renvatec.tlv.TlvManager;
import com.renvatec.tlv.signal.TlvSignal;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VoiceRoomServer {

    private static VoiceRoomServer running;

    private final ServerSocket tcp = new ServerSocket();
    private final DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    private final List<Member> members = new CopyOnWriteArrayList<>();
    private final AtomicInteger sessions = new AtomicInteger();

    private static class Member {
        final Socket socket;
        String roomId;
        String userId;
        String sessionId;
        volatile SocketAddress udpAddress;

        Member(Socket socket) {
            this.socket = socket;
        }
    }

    /** Starts the server unless one already listens on the port (e.g. another console's). */
    public static synchronized void start() throws IOException {
        if (running != null) {
            return;
        }
        TlvManager.getInstance().addTypeMetaCache(MessageBuilder.builderMessageClassList());
        VoiceRoomServer server = new VoiceRoomServer();
        try {
            server.tcp.setReuseAddress(true);
            server.tcp.bind(new InetSocketAddress(ServerConfig.getInstance().getHost(), ServerConfig.getInstance().getPort()));
        } catch (BindException e) {
            server.udp.close();
            System.out.println("voice server already running on port " + ServerConfig.getInstance().getPort());
            return;
        }
        running = server;
        daemon(server::accept);
        daemon(server::receiveUdp);
    }

    /** Closes the sockets: members see their connection drop. */
    public static synchronized void stop() throws IOException {
        if (running != null) {
            running.tcp.close();
            running.udp.close();
            for (Member m : running.members) {
                m.socket.close();
            }
            running = null;
        }
    }

    private VoiceRoomServer() throws IOException {
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "voice-server");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        try {
            while (true) {
                Member m = new Member(tcp.accept());
                members.add(m);
                daemon(() -> read(m));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private void read(Member m) {
        try {
            DataInputStream in = new DataInputStream(m.socket.getInputStream());
            while (true) {
                byte[] head = new byte[2];
                in.readFully(head);
                byte[] frame = new byte[(head[0] & 0xFF) << 8 | head[1] & 0xFF];
                System.arraycopy(head, 0, frame, 0, 2);
                in.readFully(frame, 2, frame.length - 2);
                handle(m, TlvManager.getInstance().decode(frame), frame);
            }
        } catch (IOException e) {
            // peer closed
        }
        members.remove(m);
        leave(m);
        try {
            m.socket.close();
        } catch (IOException ignored) {
        }
    }

    private void handle(Member m, TlvSignal signal, byte[] frame) {
        if (signal instanceof LoginRoomReq) {
            LoginRoomReq req = (LoginRoomReq) signal;
            leave(m);
            m.roomId = req.getRoomId();
            m.userId = req.getUserId();
            if (m.sessionId == null) { // a new login on the same link keeps its UDP session
                m.sessionId = "s" + sessions.incrementAndGet();
            }
            LoginRoomResp resp = new LoginRoomResp();
            resp.setMsg("");
            resp.setUdpHost(udp.getLocalAddress().getHostAddress());
            resp.setUdpPort(udp.getLocalPort());
            resp.setSessionId(m.sessionId);
            send(m, TlvManager.getInstance().encodeData(resp));
            LoginRoomNotify notify = new LoginRoomNotify();
            notify.setRoomId(m.roomId);
            notify.setUserId(m.userId);
            sendToOthers(m, TlvManager.getInstance().encodeData(notify));
        } else if (signal instanceof LogoutRoomReq) {
            leave(m);
        } else if (signal instanceof OnMicReq && ((OnMicReq) signal).getMicType() == 1) {
            OnMicResp resp = new OnMicResp();
            resp.setMicType((byte) 1);
            resp.setMsg("");
            send(m, TlvManager.getInstance().encodeData(resp));
        } else if (signal instanceof SendMessageReq) {
            sendToOthers(m, frame);
        }
    }

    private void leave(Member m) {
        if (m.roomId == null) {
            return;
        }
        LogoutRoomNotify notify = new LogoutRoomNotify();
        notify.setRoomId(m.roomId);
        notify.setUserId(m.userId);
        sendToOthers(m, TlvManager.getInstance().encodeData(notify));
        m.roomId = null;
    }

    private void sendToOthers(Member from, byte[] frame) {
        for (Member m : members) {
            if (m != from && m.roomId != null && m.roomId.equals(from.roomId)) {
                send(m, frame);
            }
        }
    }

    private static void send(Member m, byte[] frame) {
        try {
            synchronized (m) {
                OutputStream out = m.socket.getOutputStream();
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            // the reader thread sees the closed socket
        }
    }

    private void receiveUdp() {
        byte[] buf = new byte[64 * 1024];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try {
            while (true) {
                packet.setLength(buf.length);
                udp.receive(packet);
                TlvSignal signal = TlvManager.getInstance().decode(java.util.Arrays.copyOf(buf, packet.getLength()));
                if (signal instanceof UdpBindReq) {
                    for (Member m : members) {
                        if (m.sessionId != null && m.sessionId.equals(((UdpBindReq) signal).getSessionId())) {
                            m.udpAddress = packet.getSocketAddress();
                        }
                    }
                } else if (signal instanceof SendMessageReq) {
                    Member from = null;
                    for (Member m : members) {
                        if (packet.getSocketAddress().equals(m.udpAddress)) {
                            from = m;
                        }
                    }
                    for (Member m : members) {
                        if (from != null && m != from && m.udpAddress != null && m.roomId != null && m.roomId.equals(from.roomId)) {
                            udp.send(new DatagramPacket(buf, packet.getLength(), m.udpAddress));
                        }
                    }
                }
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }
}
