// Stand-in for the cloud file-storage server that CloudStorage talks to (im.cloud.example:1208,
// mapped to 127.0.0.1 by stubs/hosts). Loopback only; files are kept in memory.
//   POST /v1/rest/getToken.do   header X-Appid required -> {"token": new token}
//   POST /rest/v1/file          multipart upload, one part -> stored under a new fid, {"Fid","FileName","Size"}
//        /rest/v1/file?chunkArray=..  merge: body is a JSON array of fids, stored bytes joined under a new fid
//   GET  /rest/v1/file/<fid>    the stored bytes; 404 for an unknown fid
//        /im/v1/               the IM server stand-in (com.iflytek.cloud.im.ImServer), added with mount()
package com.iflytek.cloud.storage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StorageServer {
    public static final int PORT = 1208;
    private static StorageServer instance;
    private static HttpServer http;

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> names = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    /** Starts the shared server once; later calls return the running one. */
    public static synchronized StorageServer start() throws IOException {
        if (instance == null) {
            StorageServer server = new StorageServer();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            http.createContext("/v1/rest/getToken.do", server::token);
            http.createContext("/rest/v1/file", server::file);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            instance = server;
        }
        return instance;
    }

    /** Serves another stand-in's handler on the same port (the IM server's /im/v1/). */
    public static synchronized void mount(String path, HttpHandler handler) throws IOException {
        start();
        http.createContext(path, handler);
    }

    /** Stores bytes under a new fid (volume 3, sequence and random cookie in hex) and returns it. */
    public String store(String fileName, byte[] data) {
        String fid = "3" + Integer.toHexString(nextId.getAndIncrement()) + "_" + UUID.randomUUID().toString().substring(0, 8);
        files.put(fid, data);
        names.put(fid, fileName);
        return fid;
    }

    private void token(HttpExchange ex) throws IOException {
        String appId = ex.getRequestHeaders().getFirst("X-Appid");
        if (appId == null || appId.isEmpty()) {
            send(ex, 400, new byte[0]);
            return;
        }
        send(ex, 200, json("token", UUID.randomUUID().toString().replace("-", "")));
    }

    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if ("GET".equals(ex.getRequestMethod())) {
            byte[] data = files.get(path.substring(path.lastIndexOf('/') + 1));
            send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
        } else if (query != null && query.contains("chunkArray=")) {
            merge(ex);
        } else {
            upload(ex);
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        byte[] body = readAll(ex.getRequestBody());
        if (b < 0) {
            send(ex, 400, new byte[0]);
            return;
        }
        byte[] delimiter = ("--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        byte[] close = new byte[delimiter.length + 2];
        close[0] = '\r';
        close[1] = '\n';
        System.arraycopy(delimiter, 0, close, 2, delimiter.length);
        int end = headerEnd < 0 ? -1 : indexOf(body, close, headerEnd + 4);
        if (start < 0 || end < 0) {
            send(ex, 400, new byte[0]);
            return;
        }
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        int f = headers.indexOf("filename=\"");
        String fileName = f < 0 ? "file" : headers.substring(f + 10, headers.indexOf('"', f + 10));
        byte[] data = new byte[end - headerEnd - 4];
        System.arraycopy(body, headerEnd + 4, data, 0, data.length);
        answer(ex, store(fileName, data), fileName, data.length);
    }

    private void merge(HttpExchange ex) throws IOException {
        ByteArrayOutputStream merged = new ByteArrayOutputStream();
        String fileName = null;
        try {
            JSONArray chunks = new JSONArray(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            for (int i = 0; i < chunks.length(); i++) {
                byte[] chunk = files.get(chunks.getString(i));
                if (chunk == null) {
                    send(ex, 404, new byte[0]);
                    return;
                }
                merged.write(chunk);
                if (fileName == null) {
                    fileName = names.get(chunks.getString(i));
                }
            }
        } catch (Exception e) {
            send(ex, 400, new byte[0]);
            return;
        }
        byte[] data = merged.toByteArray();
        answer(ex, store(fileName, data), fileName, data.length);
    }

    private void answer(HttpExchange ex, String fid, String fileName, int size) throws IOException {
        try {
            send(ex, 200, new JSONObject().put("Fid", fid).put("FileName", fileName).put("Size", size)
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, new byte[0]);
        }
    }

    private static byte[] json(String key, String value) {
        try {
            return new JSONObject().put(key, value).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
