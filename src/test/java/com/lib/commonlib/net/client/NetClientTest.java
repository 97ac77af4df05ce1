package com.lib.commonlib.net.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lib.commonlib.net.intefaces.IConnectCallBack;
import com.lib.commonlib.net.intefaces.IDataParser;
import com.lib.commonlib.net.param.ConnectionParam;
import com.lib.commonlib.net.param.ConnectionState;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 and 4: TCP and UDP clients on loopback, with a u16 total-length-prefixed framing. */
@RunWith(RobolectricTestRunner.class)
public class NetClientTest {

    static final IDataParser<String> PARSER = new IDataParser<String>() {
        public byte[] encode(String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            byte[] f = new byte[b.length + 2];
            f[0] = (byte) (f.length >> 8);
            f[1] = (byte) f.length;
            System.arraycopy(b, 0, f, 2, b.length);
            return f;
        }

        public String decode(byte[] f) {
            return new String(f, 2, f.length - 2, StandardCharsets.UTF_8);
        }

        public int frameLength(byte[] buf, int len) {
            return len < 2 ? 0 : ((buf[0] & 0xff) << 8) | (buf[1] & 0xff);
        }
    };

    /** Records events; on a lost link it reconnects from the reader thread, as the voice service does. */
    static class Rec implements IConnectCallBack<String> {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        BaseClient<String> client;

        public void onReceive(String data) {
            events.add("recv:" + data);
        }

        public void onSend(boolean ok, String data) {
            events.add("send:" + ok + ":" + data);
        }

        public void onConnectionStatus(ConnectionState state) {
            events.add("state:" + state.connectionState);
            if (state.connectionState == ConnectionState.CONNECTION_LOST) {
                client.disConnect();
                client.connect();
            }
        }

        String next() throws InterruptedException {
            return events.poll(5, TimeUnit.SECONDS);
        }
    }

    static <C extends BaseClient<String>> C client(C c, Rec rec, int port, String type) {
        c.setConfigParam(ConnectionParam.create().setAddress("127.0.0.1", port).setType(type).build());
        c.setDataParser(PARSER);
        c.setConnectCallBack(rec);
        rec.client = c;
        return c;
    }

    @Test
    public void tcpClient() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Rec rec = new Rec();
            DefaultTcpClient<String> tcp = client(new DefaultTcpClient<String>(), rec, server.getLocalPort(), "TCP");
            tcp.connect();
            Socket s1 = server.accept();
            assertEquals("state:0", rec.next());

            // one frame split over two writes, then two frames in one write
            OutputStream out = s1.getOutputStream();
            byte[] hello = PARSER.encode("hello");
            out.write(hello, 0, 3);
            out.flush();
            Thread.sleep(100);
            out.write(hello, 3, hello.length - 3);
            byte[] a = PARSER.encode("a");
            byte[] b = PARSER.encode("bc");
            byte[] ab = new byte[a.length + b.length];
            System.arraycopy(a, 0, ab, 0, a.length);
            System.arraycopy(b, 0, ab, a.length, b.length);
            out.write(ab);
            assertEquals("recv:hello", rec.next());
            assertEquals("recv:a", rec.next());
            assertEquals("recv:bc", rec.next());

            tcp.sendData("ping");
            assertEquals("send:true:ping", rec.next());
            DataInputStream in = new DataInputStream(s1.getInputStream());
            byte[] got = new byte[in.readUnsignedShort() - 2];
            in.readFully(got);
            assertEquals("ping", new String(got, StandardCharsets.UTF_8));

            // local disconnect: the server sees EOF, the client reports nothing
            tcp.disConnect();
            assertEquals(-1, in.read());
            assertNull(rec.events.poll(300, TimeUnit.MILLISECONDS));

            // same instance connects again; the server closing gives 5, and the callback reconnects
            tcp.connect();
            Socket s2 = server.accept();
            assertEquals("state:0", rec.next());
            s2.close();
            assertEquals("state:5", rec.next());
            Socket s3 = server.accept();
            assertEquals("state:0", rec.next());
            tcp.disConnect();
            s1.close();
            s3.close();
        }

        int closedPort;
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = gone.getLocalPort();
        }
        Rec refused = new Rec();
        client(new DefaultTcpClient<String>(), refused, closedPort, "TCP").connect();
        assertEquals("state:2", refused.next());
    }

    @Test
    public void udpClient() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(5000);
            Rec rec = new Rec();
            DefaultUdpClient<String> udp = client(new DefaultUdpClient<String>(), rec, server.getLocalPort(), "UDP");
            udp.sendData("early");
            assertEquals("send:false:early", rec.next());

            udp.connect();
            assertEquals("state:0", rec.next());
            udp.sendData("hi");
            assertEquals("send:true:hi", rec.next());
            DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
            server.receive(p);
            assertEquals("hi", PARSER.decode(java.util.Arrays.copyOf(p.getData(), p.getLength())));

            byte[] reply = PARSER.encode("yo");
            server.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            assertEquals("recv:yo", rec.next());
            udp.disConnect();
            assertNull(rec.events.poll(300, TimeUnit.MILLISECONDS));
        }
    }
}
