/*
 * Base for gender-recognition tasks. It owns a native engine wrapper, loads the model on start and
 * releases the engine on stop. Results and errors go to a RecognitionCallback on the Android main
 * thread through a Handler. callBackResult needs recongnitionParam to be set, because it reads its
 * ext without a null check, while callbackError allows a null param.
 */
package com.quadatra.speech.recognition.task;

import android.os.Handler;
import android.os.Looper;

import com.quadatra.speech.recognition.interfaces.RecognitionCallback;
import com.quadatra.speech.recognition.model.GenderRecognitionResult;
import com.quadatra.speech.recognition.model.RecognitionError;
import com.quadatra.speech.recognition.model.RecongnitionParam;
import com.lib.commonlib.CommonLib;
import com.lib.commonlib.task.BaseTask;

public abstract class RecognitionBaseTask extends BaseTask {


    //结果回调
    protected RecognitionCallback recognitionCallback;

    //识别状态分析
    protected RecongnitionParam recongnitionParam;

    protected RecognitonJniManager recognitonJniManager;

    protected Handler handler;

    public RecognitionBaseTask() {
        // The Handler is bound to the main looper, so callbacks reach the UI thread whichever
        // thread the task runs on.
        handler = new Handler(Looper.getMainLooper());
        recognitonJniManager = new RecognitonJniManager();
    }

    /**
     * Maps the raw engine output: 1 or 2 becomes the gender with result 0. Any other value, such
     * as 0, becomes gender -1 with result -1.
     */
    protected void callBackResult(final int gender) {
        final GenderRecognitionResult result = new GenderRecognitionResult();
        result.setExt(recongnitionParam.getExt());
        if (gender == 1 || gender == 2) {
            result.setGender(gender);
            result.setResult(0);
        } else {
            result.setGender(-1);
            result.setResult(-1);
        }
        // The callback field is read when the runnable runs, not when it is posted, so a callback
        // set or cleared in between decides who receives the result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (recognitionCallback != null) {
                    recognitionCallback.onResult(result);
                }
            }
        });
    }


    /**
     * Uses the callback passed in rather than the field. The error, including the ext of the param
     * if one is set, is built on the main thread.
     */
    protected void callbackError(final int errCode, final String errInfo, final RecognitionCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    RecognitionError error = new RecognitionError();
                    error.setErrorCode(errCode);
                    error.setErrorInfo(errInfo);
                    if (recongnitionParam != null) {
                        error.setExt(recongnitionParam.getExt());
                    }
                    callback.onError(error);
                }
            }
        });
    }

    public RecognitionCallback getRecognitionCallback() {
        return recognitionCallback;
    }

    public RecongnitionParam getRecongnitionParam() {
        return recongnitionParam;
    }

    @Override
    protected void onStart() {
        //加载模型文件
        recognitonJniManager.init(CommonLib.getInstance().getContext().getFilesDir().getPath() + "/model.dat", 16384);
    }

    @Override
    protected void onStop() {
        // Does nothing if no engine handle was opened.
        recognitonJniManager.release();
    }


    public void setRecognitionCallback(RecognitionCallback recognitionCallback) {
        this.recognitionCallback = recognitionCallback;
    }

    public void setRecongnitionParam(RecongnitionParam recongnitionParam) {
        this.recongnitionParam = recongnitionParam;
    }
}
