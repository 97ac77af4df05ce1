/*
 * Sends voice data over HTTP and hands results back through the three callback classes. uploadData
 * joins the header onto the first piece, builds a query from AppConfig values and the piece's
 * fields, and posts the bytes; recognizeSpeech posts a query naming an uploaded file's url;
 * downloadFile enqueues a request whose body DownloadCallback writes to disk. notifyError and
 * notifyResult are the shared exits, and both skip a null callback.
 */
package com.lanvoro.voice.lib.core.http;

import android.os.Handler;
import android.os.Looper;

import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.http.OkHttpClientImpl;
import com.lib.commonlib.utils.MLog;
import com.lanvoro.voice.lib.config.ServerConfig;
import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.http.model.SpeechRecognitionResp;
import com.lanvoro.voice.lib.http.model.TransmitPiece;
import com.lanvoro.voice.lib.http.model.UploadResp;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 封装http请求回调方法
 */
public class VoiceHttpClient implements Uploader {
  private OkHttpClientImpl client = new OkHttpClientImpl();
  private Handler handler = new Handler(Looper.getMainLooper());
  private byte[] frameBuffer = new byte[640];
  private ByteBuffer dataBuffer = ByteBuffer.allocate(1024 * 10);

  /**
   * Builds the upload query. size becomes len, the byte count actually sent.
   */
  private String buildUploadUrl(int needRecognize, int end, String fileId, int index, int size) {
    StringBuilder sb = new StringBuilder();
    sb.append(ServerConfig.getInstance().getUploadUrl());
    sb.append("?");
    sb.append("appId=").append(AppConfig.getInstance().getAppId());
    sb.append("&yunvaId=");
    // The query carries the decimal hash code of the stored yunvaId rather than the id itself, and
    // that hash may be negative.
    String yunvaId = String.valueOf(AppConfig.getInstance().getYunvaId().hashCode());
    if (yunvaId.length() > 11) {
      sb.append(yunvaId.substring(0, 10));
    } else {
      sb.append(AppConfig.getInstance().getYunvaId().hashCode());
    }
    // format is always amr, and expires is sent with an empty value.
    sb.append("&format=").append("amr");
    sb.append("&expires=");
    sb.append("&needDiscern=").append(needRecognize);
    sb.append("&fileId=").append(fileId);
    // dataIndex is the piece index and dataSize is one more. For index 2 this gives
    // dataIndex=2&dataSize=3.
    sb.append("&dataIndex=").append(index);
    sb.append("&dataSize=").append(index + 1);
    sb.append("&finishFlag=").append(end);
    sb.append("&len=").append(size);
    return sb.toString();
  }


  /**
   * Package-private so the callback classes can report through it; with a null callback the error
   * is dropped.
   */
  void notifyError(Exception ex, HttpRequestCallback callback) {
    if (callback != null) {
      callback.onError(ex);
    }
  }

  <T> void notifyResult(T result, HttpRequestCallback<T> callback) {
    if (callback != null) {
      callback.onResult(result);
    }
  }


  /**
   * Returns only a query string, not a full url; recognizeSpeech sends it as the body to the
   * recognition endpoint. The audio fields are fixed (rate 8000, channel 1, amr), and cuid is a
   * fresh UUID with its four hyphens removed, 32 hex characters, so each call sends a new value.
   */
  public String buildRecognitionUrl(String fileUrl) {
    StringBuilder sb = new StringBuilder();
    sb.append("appId=").append(AppConfig.getInstance().getAppId());
    sb.append("&yunvaId=").append(AppConfig.getInstance().getYunvaId().hashCode());
    sb.append("&format=").append("amr");
    sb.append("&rate=").append(8000);
    sb.append("&channel=").append(1);
    sb.append("&url=").append(fileUrl);
    sb.append("&lan=").append("zh");
    sb.append("&textType=").append(0);
    sb.append("&len=").append(0);
    sb.append("&extName=").append("amr");
    sb.append("&cuid=").append(UUID.randomUUID().toString().replace("-", ""));
    return sb.toString();
  }

  /**
   * Only the first piece (index 0) has the header prepended. For later pieces the header is
   * ignored.
   */
  @Override
  public void uploadData(TransmitPiece piece, byte[] header,
                         final HttpRequestCallback<UploadResp> callback) {
    byte[] data;
    // For example, a 6-byte header and a 100-byte first piece give a 106-byte body, and len=106 in
    // the query.
    if (piece.getIndex() == 0) {//传的第一块要带上头
      data = new byte[header.length + piece.getPiece().length];
      System.arraycopy(header, 0, data, 0, header.length);
      System.arraycopy(piece.getPiece(), 0, data, header.length, piece.getPiece().length);
    } else {
      // Later pieces are sent as the piece's own array, without copying.
      data = piece.getPiece();
    }
    MLog.d("uploadData len : " + data.length);
    String url = buildUploadUrl(piece.getIsDiscern(), piece.getIsEnd(), piece.getFileId(),
        piece.getIndex(), data.length);
    client.execute(url, data, new UploadCallback(this, callback, piece));
  }

  @Override
  public void recognizeSpeech(String fileUrl,
                              final HttpRequestCallback<SpeechRecognitionResp> callback) {
    String query = buildRecognitionUrl(fileUrl);
    // The query built above goes as the request body, with an octet-stream content type.
    client.execute(ServerConfig.getInstance().getRecognitionUrl(), query, "application/octet-stream",
        new SpeechRecognitionCallback(this, callback));
  }

  @Override
  public void downloadFile(final String url, final String path,
                           final HttpRequestCallback<String> callback) {
    // DownloadCallback gets path as the file to write, and gets the url only to name it in its
    // failure message.
    client.enqueue(url, null, "application/octet-stream",
        new DownloadCallback(this, callback, path, url));
  }
}
