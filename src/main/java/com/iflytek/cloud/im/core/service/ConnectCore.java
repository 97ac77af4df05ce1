/*
 * Maintains the push channel over HTTP long polling. connect authenticates on the calling thread,
 * then starts a daemon thread that repeatedly posts poll requests and hands each returned
 * message's JSON to the PushMessageHandler. A failed poll notifies the client once, then
 * re-authenticates every RETRY_MS until it succeeds and calls onReconnected. The volatile
 * generation counter ties each poller to one connect call: connect and disconnect both increment
 * it, and a poller exits once its number no longer matches. setClient and setPushHandler must be
 * called before connect, because the poller uses both without null checks.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;
import android.os.Looper;

import com.iflytek.cloud.im.IMClientError;
import com.iflytek.cloud.im.core.callback.ConnectResultListener;
import com.iflytek.cloud.im.core.entity.RequestBuilder;
import com.iflytek.cloud.im.core.entity.request.MessageRequest;
import com.iflytek.cloud.im.core.exception.HttpException;
import com.iflytek.cloud.im.core.util.DeviceUtil;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.ThreadPool;
import com.iflytek.cloud.im.core.util.http.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送长连接（HTTP长轮询）：认证（sid、accessKey、uid）后一个线程持续拉取推送交给 PushMessageHandler；
 * 断线时通知客户端 onSendError，重新认证成功后通知 onReconnected。请求经同一地址发送。
 */
public class ConnectCore {

    /**
     * Result of sendRequest. onSuccess is called only for a reply with ret 0, and both callbacks
     * run on a pool thread.
     */
    public interface RequestCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Pause before each re-authentication attempt.
     */
    private static final long RETRY_MS = 2000;

    private final Context context;
    private final String url;
    /**
     * Read timeout for each poll request, in ms; auth, close and sendRequest use a fixed 15000.
     */
    private int timeout = 60000;
    private BaseIMClient client;
    private PushMessageHandler pushHandler;
    /** 每次connect/disconnect加一，旧的拉取线程随之结束 */
    private volatile int generation;

    public ConnectCore(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setClient(BaseIMClient client) {
        this.client = client;
    }

    public BaseIMClient getClient() {
        return client;
    }

    public void setPushHandler(PushMessageHandler pushHandler) {
        this.pushHandler = pushHandler;
    }

    private JSONObject call(String op, int readTimeout) throws HttpException, JSONException {
        // The body is rebuilt on every call, so it always carries the current session values and
        // device type.
        String body = RequestBuilder.buildConnectBody(op, DeviceUtil.isPad(context));
        return new JSONObject(HttpHelper.post(url, body, readTimeout));
    }

    private int auth() {
        try {
            // A reply without ret counts as a server JSON error, and a network failure maps to
            // ERROR_NO_CONNECT_TO_SERVER.
            return call("auth", 15000).optInt("ret", IMClientError.ERROR_JSON_SERVER);
        } catch (HttpException e) {
            return IMClientError.ERROR_NO_CONNECT_TO_SERVER;
        } catch (JSONException e) {
            return IMClientError.ERROR_JSON_SERVER;
        }
    }

    /**
     * 认证并开始接收推送（在调用线程上认证）
     */
    public void connect(ConnectResultListener listener) {
        // Incrementing first ends any poller from an earlier connect, even if this auth then
        // fails.
        final int gen = ++generation;
        int ret = auth();
        if (ret != IMClientError.SERVER_SUCCESS) {
            // On failure no poller is started, and the increment still stands, so the channel is
            // left idle.
            listener.onConnectFailed(ret);
            return;
        }
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                poll(gen);
            }
        }, "im-push");
        // Daemon, so a blocked poll does not hold up JVM exit.
        poller.setDaemon(true);
        poller.start();
        // onConnected runs on the calling thread after the poller has started.
        listener.onConnected();
    }

    private void poll(int gen) {
        // Exits once connect or disconnect changes generation. A poll already in flight still
        // completes first, and its messages are still dispatched.
        while (gen == generation) {
            try {
                JSONObject res = call("poll", timeout);
                if (res.optInt("ret", -1) != IMClientError.SERVER_SUCCESS) {
                    // A refused poll takes the same reconnect path as a network error.
                    throw new JSONException("poll refused: " + res);
                }
                JSONArray msgs = res.optJSONArray("msgs");
                // A reply with no msgs array is an empty poll, and the loop simply polls again.
                for (int i = 0; msgs != null && i < msgs.length(); i++) {
                    pushHandler.onPush(msgs.getJSONObject(i).toString());
                }
            } catch (HttpException | JSONException e) {
                // A failure after this poller was superseded ends it without calling onSendError.
                if (gen != generation) {
                    break;
                }
                LogDebug.w("ConnectCore", "push connection lost: " + e);
                client.onSendError(e);
                // Sleeps, then re-authenticates, until auth returns 0 or the generation changes,
                // so the first attempt comes about 2 s after the failure.
                while (gen == generation) {
                    try {
                        Thread.sleep(RETRY_MS);
                    } catch (InterruptedException ie) {
                        // An interrupt ends the poller for good without notifying the client.
                        return;
                    }
                    // Generation is checked again after the sleep so a superseded poller does not
                    // authenticate.
                    if (gen == generation && auth() == IMClientError.SERVER_SUCCESS) {
                        client.onReconnected();
                        // Returns to polling under the same generation.
                        break;
                    }
                }
            }
        }
    }

    public void sendRequest(MessageRequest request) {
        sendRequest(request, null);
    }

    /**
     * 在后台线程发送，服务器返回ret 0时成功
     */
    public void sendRequest(final MessageRequest request, final RequestCallback callback) {
        // Runs on the shared pool and posts to this connection's url with a fixed 15000 ms read
        // timeout.
        ThreadPool.executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = new JSONObject(HttpHelper.post(url, request.getBody(), 15000))
                            .optInt("ret", -1) == IMClientError.SERVER_SUCCESS;
                } catch (HttpException | JSONException e) {
                    LogDebug.w("ConnectCore", "request failed: " + e);
                }
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * 停止接收推送，并通知服务器关闭（服务器结束挂起的拉取）
     */
    public void disconnect() {
        // Incrementing first makes the poller stop after its current request and keeps it from
        // reporting a connection loss.
        generation++;
        Runnable close = new Runnable() {
            @Override
            public void run() {
                try {
                    call("close", 15000);
                } catch (HttpException | JSONException e) {
                    LogDebug.w("ConnectCore", "close failed: " + e);
                }
            }
        };
        // 主线程上不做网络请求
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadPool.executor.execute(close);
        } else {
            // Off the main thread the close runs synchronously, so the caller may wait up to 15 s.
            close.run();
        }
    }
}
