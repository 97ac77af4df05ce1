/*
 * OkHttp callback for one uploaded piece: on a successful status the JSON body becomes an
 * UploadResp for the caller's callback; otherwise the error names the piece's file id.
 */
package com.lanvoro.voice.lib.core.http;

import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.DataJsonTranslation;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.lanvoro.voice.lib.http.model.TransmitPiece;
import com.lanvoro.voice.lib.http.model.UploadResp;

import java.io.IOException;

/**
 * 上传语音文件回调方法
 */
class UploadCallback implements Callback {
  final VoiceHttpClient owner;
  final HttpRequestCallback callback;
  /**
   * Used here only to name the file id in the error for an unsuccessful status.
   */
  final TransmitPiece piece;

  UploadCallback(VoiceHttpClient owner, HttpRequestCallback callback, TransmitPiece piece) {
    this.owner = owner;
    this.callback = callback;
    this.piece = piece;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    // A network failure reaches the callback as the IOException itself.
    owner.notifyError(e, callback);
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    if (response.isSuccessful()) {
      UploadResp resp = DataJsonTranslation.jsonToObject(response.body().string(),
          UploadResp.class);
      owner.notifyResult(resp, callback);
    } else {
      owner.notifyError(new Exception("upload fail " + piece.getFileId()), callback);
    }
  }
}
