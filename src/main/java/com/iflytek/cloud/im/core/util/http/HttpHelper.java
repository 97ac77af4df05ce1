/*
 * Sends a JSON body by HTTP POST and returns the response body as a UTF-8 string. execute takes
 * the URL and body from a RequestPacket and uses a 15000 ms read timeout. Every failure surfaces
 * as HttpException: a non-2xx status carries the code and an IOException is wrapped. The
 * connection is disconnected in every case.
 */
package com.iflytek.cloud.im.core.util.http;

import com.iflytek.cloud.im.core.entity.packet.RequestPacket;
import com.iflytek.cloud.im.core.exception.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * IM服务HTTP接口：POST JSON，返回响应体
 */
public class HttpHelper {

    public static String execute(RequestPacket packet) throws HttpException {
        return post(packet.getUrl(), packet.getBody(), 15000);
    }

    /**
     * POST body到url
     *
     * @param readTimeout 读超时，单位ms
     */
    public static String post(String url, String body, int readTimeout) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is fixed at 10 s; only the read timeout varies per call.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(readTimeout);
            // setDoOutput must be set before getOutputStream so the request can carry a body.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            try {
                // The body is written as UTF-8 bytes to match the charset declared in
                // Content-Type.
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // Integer division maps 200..299 to 2; for example 404 / 100 = 4, so the status
            // throws.
            if (code / 100 != 2) {
                throw new HttpException(code);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                // Copies only the bytes read on each pass until read returns -1.
                while ((n = in.read(b)) > 0) {
                    buf.write(b, 0, n);
                }
                // The whole buffer is decoded after all chunks arrive, so a multi-byte character
                // split across two reads still decodes correctly.
                return buf.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Covers connect, write and read failures, including timeouts and a malformed URL.
            throw new HttpException(e);
        } finally {
            if (conn != null) {
                // conn is null only when the URL could not be opened.
                conn.disconnect();
            }
        }
    }
}
