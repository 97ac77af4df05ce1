/*
 * Implements the client's UDP link over a connected DatagramSocket: each received datagram is
 * copied to its exact length and passed to deliver as one frame, and each write sends one frame as
 * one datagram to the connected address.
 */
package com.lib.commonlib.net.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.util.Arrays;

/**
 * UDP 客户端：一个数据报就是一帧
 */
public class DefaultUdpClient<T> extends BaseClient<T> {

    public DefaultUdpClient() {
        super(false);
    }

    @Override
    Link newLink() {
        return new UdpLink();
    }

    class UdpLink extends Link {

        /**
         * Volatile so closeSocket, called on another thread, sees the socket created in open.
         */
        private volatile DatagramSocket socket;

        @Override
        void open() throws IOException {
            socket = new DatagramSocket();
            socket.connect(new InetSocketAddress(param.getHost(), param.getPort()));
        }

        @Override
        void read() throws IOException {
            // 64 KiB holds any UDP payload, so received datagrams are not truncated.
            byte[] buf = new byte[64 * 1024];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            while (true) {
                // receive shrinks the packet length to the size of the last datagram, so the
                // length is reset before each call.
                packet.setLength(buf.length);
                try {
                    socket.receive(packet);
                } catch (PortUnreachableException e) {
                    // 对端端口暂不可达（ICMP），UDP 无连接，继续接收
                    continue;
                }
                deliver(Arrays.copyOf(buf, packet.getLength()));
            }
        }

        @Override
        void write(byte[] frame) throws IOException {
            socket.send(new DatagramPacket(frame, frame.length));
        }

        @Override
        void closeSocket() {
            DatagramSocket s = socket;
            if (s != null) {
                s.close();
            }
        }
    }
}
