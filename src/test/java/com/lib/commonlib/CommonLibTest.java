package com.lib.commonlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.lib.commonlib.broadcast.AudioStatusReceiver;
import com.lib.commonlib.broadcast.NetworkStatusReceiver;
import com.lib.commonlib.dispatch.MessageCallback;
import com.lib.commonlib.dispatch.MessageDispatch;
import com.lib.commonlib.http.OkHttpClientImpl;
import com.lib.commonlib.log.LogStorage;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.uuid.UUIDGenerator;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1, 2, 5, 6, 7 and 8 of com.lib.commonlib. */
@RunWith(RobolectricTestRunner.class)
public class CommonLibTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backThreadRunsWorkPostedBeforeRelease() throws Exception {
        CommonLib lib = CommonLib.getInstance();
        lib.initHandlerThread();
        Looper first = lib.getBackLooper();
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch ran = new CountDownLatch(2);
        Handler handler = new Handler(first);
        handler.post(() -> {
            ran.countDown();
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        handler.post(ran::countDown); // still queued when the thread is released
        lib.releaseHandlerThread();
        gate.countDown();
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        lib.initHandlerThread();
        assertNotSame(first, lib.getBackLooper());
        CountDownLatch again = new CountDownLatch(1);
        new Handler(lib.getBackLooper()).post(again::countDown);
        assertTrue(again.await(5, TimeUnit.SECONDS));
        lib.releaseHandlerThread();
    }

    @Test
    public void dispatchReachesRegisteredCallback() {
        List<String> got = new ArrayList<>();
        MessageCallback callback = new MessageCallback() {
            public void onError(int type, Object msg) {
                got.add("error " + type + " " + msg);
            }

            public void onMessage(int type, Object msg) {
                got.add("message " + type + " " + msg);
            }

            public void onSend(boolean ok, int type, Object msg) {
                got.add("send " + ok + " " + type + " " + msg);
            }

            public void onStatus(int type, Object msg) {
                got.add("status " + type + " " + msg);
            }
        };
        MessageDispatch dispatch = MessageDispatch.getInstance();
        dispatch.addMessageCallback(callback);
        dispatch.dispatchMessage(16, "list");
        dispatch.dispatchError(3007, "bad");
        dispatch.dispatchStatus(3, "connected");
        dispatch.dispatchMessage(false, 1, "login");
        dispatch.removeMessageCallback(callback);
        dispatch.dispatchStatus(3, "gone");
        assertEquals(List.of("message 16 list", "error 3007 bad", "status 3 connected", "send false 1 login"), got);
    }

    static class Rec implements Callback {
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();

        public void onFailure(Call call, IOException e) {
            results.add("failure");
        }

        public void onResponse(Call call, Response response) throws IOException {
            results.add(response.code() + " " + response.body().string());
        }

        String next() throws InterruptedException {
            return results.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void httpPostGetAndErrors() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/err") ? 500 : 200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            OkHttpClientImpl http = new OkHttpClientImpl();
            Rec rec = new Rec();
            http.execute(base + "/up", "amr".getBytes(StandardCharsets.UTF_8), rec);
            assertEquals("200 POST application/octet-stream amr", rec.next());
            http.execute(base + "/err", "q=1", "text/plain", rec);
            assertEquals("500 POST text/plain; charset=utf-8 q=1", rec.next());
            http.enqueue(base + "/file", null, "application/octet-stream", rec);
            assertEquals("200 GET null ", rec.next());

            int closedPort;
            try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                closedPort = gone.getLocalPort();
            }
            http.execute("http://127.0.0.1:" + closedPort + "/up", new byte[1], rec);
            assertEquals("failure", rec.next());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void receiversReportChanges() {
        List<String> got = new ArrayList<>();
        NetworkStatusReceiver net = new NetworkStatusReceiver();
        net.setNetStatusCallback(status -> got.add("net " + status));
        net.setEnable(true);
        net.register(app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        AudioStatusReceiver audio = new AudioStatusReceiver();
        audio.setStatusCallback(new AudioStatusReceiver.StatusCallback() {
            public void onHeadsetStatus(boolean plugged) {
                got.add("headset " + plugged);
            }

            public void onBluetoothStatus(boolean connected) {
                got.add("bluetooth " + connected);
            }
        });
        audio.register(app);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        net.unregister(app);
        audio.unRegister();
        assertEquals(List.of("net " + NetworkStatusReceiver.NETWORK_NONE, "headset true"), got);
    }

    @Test
    public void logStorageKeepsLinesOfItsTag() throws Exception {
        MLog.setLogTag("RealTimeVoice");
        LogStorage storage = new LogStorage();
        storage.setContext(app);
        storage.setLogFilePath("Log");
        storage.setLogTag("RealTimeVoice");
        storage.start();
        MLog.i("line one");
        MLog.e("line two", new IOException("boom"));
        MLog.setLogTag("Other");
        MLog.i("other tag");
        MLog.setLogTag("RealTimeVoice");
        storage.stop();
        MLog.i("after stop");

        File[] files = new File(app.getExternalFilesDir(null), "Log").listFiles();
        assertEquals(1, files.length);
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("I/RealTimeVoice: line one"));
        assertTrue(text.contains("java.io.IOException: boom"));
        assertFalse(text.contains("other tag"));
        assertFalse(text.contains("after stop"));
    }

    @Test
    public void uuidIsStableAndStored() throws Exception {
        String id = UUIDGenerator.getUUID(app);
        assertEquals(id, UUIDGenerator.getUUID(app));
        File store = app.getSharedPreferencesPath("commonlib_uuid");
        assertTrue(new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8).contains(id));
    }
}
