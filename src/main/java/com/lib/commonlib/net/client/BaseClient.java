/*
 * Subclasses supply a Link that opens, reads, writes and closes one socket. BaseClient holds the
 * current link under its own lock and routes results through callBack: decoded frames through
 * deliver, send results through onSend, and status changes through onConnectionStatus. A link
 * reports CONNECTED after it opens and then at most one closing status, unless it is closed
 * locally first. A link clears the client's field only if it is still the current link, so a stale
 * link cannot detach a newer one.
 */
package com.lib.commonlib.net.client;

import com.lib.commonlib.net.intefaces.IConnectCallBack;
import com.lib.commonlib.net.intefaces.IDataParser;
import com.lib.commonlib.net.param.ConnectionParam;
import com.lib.commonlib.net.param.ConnectionState;
import com.lib.commonlib.utils.MLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TCP/UDP 客户端的连接状态机。每次 connect 新建一个 Link（一条连接及其读线程），
 * 所以同一个实例可以反复 connect / disConnect；disConnect 不回调状态，也不等待读线程，
 * 因此可以在回调里（读线程上）调用
 */
public abstract class BaseClient<T> {

    protected ConnectionParam param;

    protected IConnectCallBack<T> callBack;

    protected IDataParser<T> dataParser;

    /** 写失败是否算作断线（TCP 是，UDP 否） */
    private final boolean writeErrorLosesLink;

    /**
     * The current connection, or null. This field is guarded by the client lock, while the link's
     * own flags are atomic or volatile.
     */
    private Link link;

    BaseClient(boolean writeErrorLosesLink) {
        this.writeErrorLosesLink = writeErrorLosesLink;
    }

    public void setConfigParam(ConnectionParam param) {
        this.param = param;
    }

    public void setConnectCallBack(IConnectCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public void setDataParser(IDataParser<T> dataParser) {
        this.dataParser = dataParser;
    }

    /**
     * 异步连接，结果通过 onConnectionStatus 回调（0 成功，2 失败）；正在连接或已连接时不做任何事
     */
    public synchronized void connect() {
        if (link != null) {
            return;
        }
        link = newLink();
        // The link is set before its thread starts, so it counts as current even while it is still
        // opening.
        new Thread(link, getClass().getSimpleName()).start();
    }

    /**
     * 本地断开，不回调任何状态
     */
    public void disConnect() {
        // The link is detached under the lock but closed outside it, so the socket is never closed
        // while the client lock is held.
        Link current;
        synchronized (this) {
            current = link;
            link = null;
        }
        if (current != null) {
            // A local close sets closed first, so when the read thread later calls lost(), close()
            // returns false and nothing is reported.
            current.close();
        }
    }

    public synchronized boolean isConnected() {
        // Returns false while a link is still opening, because connected becomes true only after
        // open succeeds.
        return link != null && link.connected;
    }

    /**
     * 在调用者线程上发送，然后回调 onSend；未连接时 onSend(false)
     */
    public void sendData(T data) {
        Link current;
        synchronized (this) {
            // Only a snapshot is taken; the write runs outside the lock. A concurrent disConnect
            // can therefore close the socket mid-send, which surfaces here as an IOException.
            current = link;
        }
        boolean sent = false;
        boolean lost = false;
        if (current != null && current.connected) {
            byte[] frame = dataParser.encode(data);
            // If the encoder returns a null frame, the data counts as not sent, and no error is
            // logged.
            if (frame != null) {
                try {
                    current.write(frame);
                    sent = true;
                } catch (IOException e) {
                    MLog.e(getClass().getSimpleName() + " send failed", e);
                    lost = writeErrorLosesLink;
                }
            }
        }
        // onSend fires before any loss status, so listeners see the failed send first.
        callBack.onSend(sent, data);
        if (lost) {
            // Happens only for clients built with writeErrorLosesLink. Because lost() reports
            // once, a read-thread failure racing with this call produces no second status.
            current.lost(ConnectionState.CONNECTION_LOST);
        }
    }

    abstract Link newLink();

    final void deliver(byte[] frame) {
        // Frames that the parser decodes to null are dropped without a callback.
        T data = dataParser.decode(frame);
        if (data != null) {
            callBack.onReceive(data);
        }
    }

    /**
     * 一条连接：在自己的线程上打开、报告 0、循环读取，出错时关闭并报告一次状态
     */
    abstract class Link implements Runnable {

        private final AtomicBoolean closed = new AtomicBoolean();

        volatile boolean connected;

        abstract void open() throws IOException;

        /** 读到对端关闭时返回，出错时抛出 */
        abstract void read() throws IOException;

        abstract void write(byte[] frame) throws IOException;

        abstract void closeSocket();

        @Override
        public void run() {
            try {
                open();
            } catch (Exception e) {
                MLog.e(BaseClient.this.getClass().getSimpleName() + " connect failed: " + e);
                lost(ConnectionState.CONNECT_FAIL);
                return;
            }
            // disConnect may have run while open() was blocking. The socket is then closed here,
            // and no status is reported.
            if (closed.get()) {
                closeSocket();
                return;
            }
            connected = true;
            callBack.onConnectionStatus(new ConnectionState(ConnectionState.CONNECTED));
            // Used when read returns normally because the peer closed, or fails with anything
            // other than a timeout.
            int state = ConnectionState.CONNECTION_LOST;
            try {
                read();
            } catch (SocketTimeoutException e) {
                state = ConnectionState.TIMEOUT;
            } catch (Exception e) {
                // After a local close, failures come from the closed socket and are not logged.
                if (!closed.get()) {
                    MLog.e(BaseClient.this.getClass().getSimpleName() + " link lost: " + e);
                }
            }
            lost(state);
        }

        /**
         * @return 是否由本次调用关闭
         */
        final boolean close() {
            // compareAndSet makes close idempotent across threads, so only the first caller closes
            // the socket.
            if (!closed.compareAndSet(false, true)) {
                return false;
            }
            connected = false;
            closeSocket();
            return true;
        }

        /**
         * 非本地关闭时报告状态（每条连接最多一次）
         */
        final void lost(int state) {
            if (!close()) {
                return;
            }
            synchronized (BaseClient.this) {
                // Clears the client's link only if it still points to this one, so a failing old
                // link cannot detach a newer connection.
                if (link == this) {
                    link = null;
                }
            }
            // Example: a timeout during read yields CONNECTED followed by TIMEOUT, while a failed
            // open yields only CONNECT_FAIL.
            callBack.onConnectionStatus(new ConnectionState(state));
        }
    }
}
