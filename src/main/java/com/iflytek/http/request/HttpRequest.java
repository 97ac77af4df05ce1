/*
 * Runs each send call as one HTTP request on a background thread and reports the outcome to the
 * listener. Each send overload builds a header map and either a fixed body or a BodyProvider, then
 * hands them to execute. The worker obtains the body, opens an HttpURLConnection, writes the body
 * only for POST, and routes 2xx responses to onResult and everything else through fail. The
 * listener field is read on the worker thread, so the listener in place when the worker runs is
 * the one notified.
 */
package com.iflytek.http.request;

import com.iflytek.cloud.storage.listener.HttpRequestListener;
import com.iflytek.net.multipart.MultipartConstants;
import com.iflytek.thread.AsyncExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 异步HTTP请求：send 立即返回，请求在线程池上执行，结果回调监听者（在工作线程上）。
 * 2xx 回调 onResult（结果不为null，空响应为空数组），其余回调 onError。
 */
public class HttpRequest {
	public static final int METHOD_POST = 3;
	/** 网络连接或读写失败 */
	public static final int ERROR_NETWORK = -1;
	/** 无法生成请求体 */
	public static final int ERROR_BODY = -2;

	/**
	 * Shared by all instances, so each request gets a distinct, increasing id starting at 1.
	 */
	private static final AtomicLong ids = new AtomicLong();
	private final long id = ids.incrementAndGet();
	private final int method;
	private HttpRequestListener listener;

	public HttpRequest(int method) {
		this.method = method;
	}

	public long getId() {
		return id;
	}

	public void setListener(HttpRequestListener listener) {
		this.listener = listener;
	}

	/**
	 * appId 与参数作为请求头发送（X-Appid、X-Expiration ...）
	 */
	public void send(String url, String appId, Map<String, String> params) {
		// Copies params so adding X-Appid leaves the caller's map untouched; an X-Appid entry
		// already in params is overwritten.
		Map<String, String> headers = new HashMap<String, String>(params);
		headers.put("X-Appid", appId);
		// An empty array rather than null, so this path never ends in ERROR_BODY.
		execute(url, headers, new byte[0], null);
	}

	/**
	 * multipart 请求，body 由 HttpUtil.buildMultiPartBody 生成
	 */
	public void send(String url, BodyProvider provider) {
		Map<String, String> headers = new HashMap<String, String>();
		// The body is not known yet, so null is passed and the provider is read later on the
		// worker thread.
		headers.put("Content-Type", "multipart/form-data; boundary=---" + MultipartConstants.boundary);
		execute(url, headers, null, provider);
	}

	public void send(String url, byte[] body) {
		execute(url, new HashMap<String, String>(), body, null);
	}

	private void execute(final String url, final Map<String, String> headers, final byte[] body,
			final BodyProvider provider) {
		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A provider takes precedence over body; a null from either ends the request with
				// ERROR_BODY before any connection is opened.
				byte[] data = provider != null ? provider.read() : body;
				if (data == null) {
					fail(ERROR_BODY, "no request body");
					return;
				}
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod(method == METHOD_POST ? "POST" : "GET");
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					if (method == METHOD_POST) {
						conn.setDoOutput(true);
						// Fixed-length mode streams exactly data.length bytes instead of buffering
						// them; for any non-POST method the body is not sent.
						conn.setFixedLengthStreamingMode(data.length);
						OutputStream out = conn.getOutputStream();
						out.write(data);
						out.close();
					}
					int code = conn.getResponseCode();
					// Integer division keeps only 200–299: 204/100 is 2 and goes on, 304/100 is 3
					// and fails with the status code.
					if (code / 100 != 2) {
						fail(code, conn.getResponseMessage());
						return;
					}
					// An empty response gives a zero-length array, so onResult never receives
					// null.
					byte[] result = readAll(conn.getInputStream());
					if (listener != null) {
						listener.onResult(result, null);
					}
				} catch (IOException e) {
					// Connection, write and read failures all become ERROR_NETWORK with the
					// exception text as message.
					fail(ERROR_NETWORK, e.toString());
				} finally {
					if (conn != null) {
						// Runs on every path, including the early returns for non-2xx codes.
						conn.disconnect();
					}
				}
			}
		}, true);
	}

	/**
	 * Does nothing when no listener is set; otherwise the code and message go out both directly
	 * and wrapped in an HttpError.
	 */
	private void fail(int code, String message) {
		if (listener != null) {
			listener.onError(code, message, new HttpError(code, message));
		}
	}

	/**
	 * Reads 8 KB chunks until end of stream, then closes the stream; a read failure propagates as
	 * IOException.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
