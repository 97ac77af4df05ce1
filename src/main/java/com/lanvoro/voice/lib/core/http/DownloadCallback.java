/*
 * OkHttp callback that streams a successful download response body into the file at path and then
 * reports that path to the caller's callback. Transport failures, unsuccessful status codes and
 * write errors go to the error callback through the owning VoiceHttpClient.
 */
package com.lanvoro.voice.lib.core.http;

import com.lib.commonlib.http.HttpRequestCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 下载语音文件
 */
class DownloadCallback implements Callback {
  final VoiceHttpClient owner;
  final HttpRequestCallback callback;
  final String path;
  final String url;

  DownloadCallback(VoiceHttpClient owner, HttpRequestCallback callback, String path, String url) {
    this.owner = owner;
    this.callback = callback;
    this.path = path;
    this.url = url;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    owner.notifyError(e, callback);
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    if (response.isSuccessful()) {
      // Declared outside try so finally can flush and close it whether the copy finished or threw.
      FileOutputStream fileOutputStream = null;
      try {
        fileOutputStream = new FileOutputStream(path);
        InputStream inputStream = response.body().byteStream();
        // Copies in 1024-byte chunks until read returns -1; a 2500-byte body is written as 1024,
        // 1024 and 452 bytes.
        byte[] buffer = new byte[1024];
        while (true) {
          int len = inputStream.read(buffer);
          if (len == -1) {
            break;
          }
          fileOutputStream.write(buffer, 0, len);
        }

        // The result is reported inside try, before finally flushes and closes the stream.
        owner.notifyResult(path, callback);

      } catch (FileNotFoundException e) {
        e.printStackTrace();
        owner.notifyError(e, callback);
      } catch (IOException e) {
        e.printStackTrace();
        owner.notifyError(e, callback);
      } catch (Exception e) {
        e.printStackTrace();
        owner.notifyError(e, callback);
      } finally {
        if (fileOutputStream != null) {
          try {
            fileOutputStream.flush();
            fileOutputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    } else {
      // A status outside 200-299 becomes an exception naming the url, and no file is written.
      owner.notifyError(new Exception("downloadFile fail \uff1a " + url), callback);
    }
  }
}
