/*
 * Records audio at 16000 Hz through the audio base task and filters each frame from onData through
 * the engine's voice-activity detection. Voiced samples collect in a 32768-sample buffer. Each
 * time the buffer fills, stream recognition runs on all of it, a GenderRecognitionResult is posted
 * to the callback on the main thread, and filling starts over. onStart loads the engine and model
 * before recording starts; onStop stops recording and then releases the engine.
 */
package com.quadatra.speech.recognition.task;

import android.os.Handler;
import android.os.Looper;

import com.quadatra.speech.recognition.interfaces.RecognitionCallback;
import com.quadatra.speech.recognition.model.GenderRecognitionResult;
import com.quadatra.speech.recognition.model.RecongnitionParam;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.utils.MLog;
import com.norletix.audio.base.AudioRecordTaskImpl;
import com.norletix.audio.interfaces.AudioDataCallback;
import com.norletix.audio.interfaces.AudioStatusCallback;
import com.norletix.audio.model.AudioParam;

import java.nio.ShortBuffer;

public class RecordRecognitonTask extends AudioRecordTaskImpl implements AudioDataCallback, AudioStatusCallback {

    //结果回调
    private RecognitionCallback recognitionCallback;

    //识别状态分析
    private RecongnitionParam recongnitionParam;

    private RecognitonJniManager recognitonJniManager;

    private ShortBuffer recognitionDataBuffer;
    /**
     * 帧长度
     */
    private int frameSize = 32768;

    /**
     * Sized from the first frame's length and never resized, so every later frame must have that
     * same length.
     */
    private short[] tmpPcm;

    private Handler handler;


    public RecordRecognitonTask(RecongnitionParam recongnitionParam, RecognitionCallback recognitionCallback) {
        handler = new Handler(Looper.getMainLooper());
        recognitonJniManager = new RecognitonJniManager();
        this.recongnitionParam = recongnitionParam;
        this.recognitionCallback = recognitionCallback;
    }

    @Override
    public void onData(int type, Object data, int level) {
        // Only type 2 frames are processed, and only when the engine library loaded. All other
        // frames are ignored.
        if (type == 2 && recognitonJniManager.isRecognitionValid()) {
            short[] pcmShort = (short[]) data;
            if (recognitionDataBuffer == null) {
                recognitionDataBuffer = ShortBuffer.allocate(frameSize);
            }
            if (tmpPcm == null) {
                tmpPcm = new short[pcmShort.length];
            }
            // VAD writes its output into tmpPcm. Only a return of 1 buffers the samples; any other
            // value drops the frame.
            int result = recognitonJniManager.gender_recognition_frame_vad(pcmShort, tmpPcm);
            if (result == 1) {
                int remaining = recognitionDataBuffer.remaining();
                // If the frame does not fit, only the part that fits is kept. For example, with
                // 500 free slots and a 640-sample frame, 500 are stored and 140 are lost, and the
                // now-full buffer is processed.
                if (remaining < tmpPcm.length) {
                    recognitionDataBuffer.put(tmpPcm, 0, remaining);
                } else {
                    recognitionDataBuffer.put(tmpPcm);
                }
                if (recognitionDataBuffer.remaining() == 0) {
                    recognitionDataBuffer.flip();
                    // array() passes the whole backing array with capacity as its length. That is
                    // valid only because the buffer is full. The sample-rate argument is not
                    // forwarded by the wrapper.
                    int recognitionResult = recognitonJniManager.gender_recognition_stream(recognitonJniManager.getHandler(null), recognitionDataBuffer.array(), recognitionDataBuffer.capacity(), getAudioParam().sampleSizeInHz);
                    MLog.i("recognitionResult : " + recognitionResult);
                    // clear() resets the position, so the next round overwrites the old samples.
                    recognitionDataBuffer.clear();
                    final GenderRecognitionResult recognitionData = new GenderRecognitionResult();
                    // recongnitionParam must be non-null here. Results 1 and 2 map to a gender;
                    // anything else maps to -1.
                    recognitionData.setExt(recongnitionParam.getExt());
                    if (recognitionResult == 1 || recognitionResult == 2) {
                        recognitionData.setGender(recognitionResult);
                        recognitionData.setResult(0);
                    } else {
                        recognitionData.setGender(-1);
                        recognitionData.setResult(-1);
                    }
                    // Posting to the main-thread handler keeps the callback off the audio thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (recognitionCallback != null) {
                                recognitionCallback.onResult(recognitionData);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onStart() {
        //加载模型文件
        recognitonJniManager.init(CommonLib.getInstance().getContext().getFilesDir().getPath() + "/model.dat", frameSize);
        AudioParam audioParam = new AudioParam();
        // Only the sample rate is set; the other audio parameters keep the AudioParam defaults.
        audioParam.setSampleSizeInHz(16000);
        setAudioParam(audioParam);
        setAudioStatusCallback(this);
        setAudioDataCallback(this);
        // Recording starts only after both callbacks are registered, so the first frames already
        // reach onData.
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops recording first, then closes the engine handle.
        super.onStop();
        recognitonJniManager.release();
    }

    @Override
    public void onStatus(int status, String statusInfo, String extra) {
        MLog.i("status : " + status + ", statusInfo : " + statusInfo + " extra : " + extra);
    }

    public void setRecognitionCallback(RecognitionCallback recognitionCallback) {
        this.recognitionCallback = recognitionCallback;
    }
}
