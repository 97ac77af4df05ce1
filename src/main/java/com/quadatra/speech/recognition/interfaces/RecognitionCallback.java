/*
 * Receives the outcome of a gender recognition: a result object on success or an error object on
 * failure.
 */
package com.quadatra.speech.recognition.interfaces;

import com.quadatra.speech.recognition.model.GenderRecognitionResult;
import com.quadatra.speech.recognition.model.RecognitionError;

/**
 * 识别结果回调，在主线程回调
 */
public interface RecognitionCallback {

    void onResult(GenderRecognitionResult result);

    void onError(RecognitionError error);
}
