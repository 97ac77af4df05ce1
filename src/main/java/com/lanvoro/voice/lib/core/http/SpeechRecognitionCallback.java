/*
 * OkHttp callback for the speech recognition request: a successful response body is parsed as JSON
 * into SpeechRecognitionResp and passed to the caller's callback, while transport failures and
 * unsuccessful statuses go to its error path through VoiceHttpClient.
 */
package com.lanvoro.voice.lib.core.http;

import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.DataJsonTranslation;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.lanvoro.voice.lib.http.model.SpeechRecognitionResp;

import java.io.IOException;

/**
 * 语音识别回调
 */
class SpeechRecognitionCallback implements Callback {
  final VoiceHttpClient owner;
  final HttpRequestCallback callback;

  SpeechRecognitionCallback(VoiceHttpClient owner, HttpRequestCallback callback) {
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    owner.notifyError(e, callback);
  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    if (response.isSuccessful()) {
      // The whole body is read as one string and handed to DataJsonTranslation for parsing.
      SpeechRecognitionResp resp = DataJsonTranslation.jsonToObject(response.body().string(),
          SpeechRecognitionResp.class);
      owner.notifyResult(resp, callback);
    } else {
      owner.notifyError(new Exception("speechRecognition fail "), callback);
    }
  }
}
