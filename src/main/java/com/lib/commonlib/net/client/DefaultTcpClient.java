/*
 * Implements the client's TCP link. open connects with a 10-second timeout, turns on TCP_NODELAY
 * and applies the read timeout. read cuts the incoming byte stream into frames using the data
 * parser's frameLength and passes each frame to deliver. write sends one frame at a time. Bytes
 * past a frame boundary stay in the buffer for the next frame.
 */
package com.lib.commonlib.net.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * TCP 客户端：字节流按 IDataParser.frameLength 切成整帧后解码回调
 */
public class DefaultTcpClient<T> extends BaseClient<T> {

    private static final int CONNECT_TIMEOUT = 10 * 1000;

    public DefaultTcpClient() {
        super(true);
    }

    @Override
    Link newLink() {
        return new TcpLink();
    }

    class TcpLink extends Link {

        private final Socket socket = new Socket();

        private OutputStream out;

        @Override
        void open() throws IOException {
            socket.connect(new InetSocketAddress(param.getHost(), param.getPort()), CONNECT_TIMEOUT);
            socket.setTcpNoDelay(true);
            // With a nonzero read timeout, a blocked read throws SocketTimeoutException once that
            // many milliseconds pass without data; 0 waits forever.
            socket.setSoTimeout(param.getReadTimeout());
            out = socket.getOutputStream();
        }

        @Override
        void read() throws IOException {
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            int len = 0;
            while (true) {
                int frameLen = dataParser.frameLength(buf, len);
                if (frameLen < 0) {
                    throw new IOException("bad frame");
                }
                // Each pass delivers one frame and loops again, so several frames from one read
                // are split before the next read; e.g. len 10 and frameLen 6 deliver 6 bytes and
                // shift the remaining 4 to the front.
                if (frameLen > 0 && frameLen <= len) {
                    deliver(Arrays.copyOf(buf, frameLen));
                    len -= frameLen;
                    System.arraycopy(buf, frameLen, buf, 0, len);
                    continue;
                }
                if (frameLen > buf.length || len == buf.length) {
                    // Example: frameLen 5000 with a 4096-byte buffer grows it to 8192, the larger
                    // of the two; a full buffer still waiting with frameLen 0 doubles.
                    buf = Arrays.copyOf(buf, Math.max(frameLen, buf.length * 2));
                }
                int n = in.read(buf, len, buf.length - len);
                if (n < 0) {
                    return;
                }
                len += n;
            }
        }

        @Override
        synchronized void write(byte[] frame) throws IOException {
            out.write(frame);
            out.flush();
        }

        @Override
        void closeSocket() {
            try {
                socket.close();
            } catch (IOException e) {
                // 关闭时出错无需处理
            }
        }
    }
}
