/*
 * Runs gender recognition on one local file path. It checks that the native engine is usable, then
 * passes the engine's code for the path to callBackResult. With the no-arg constructor, filePath
 * stays null unless it is set later.
 */
package com.quadatra.speech.recognition.task;

/**
 * 本地录音文件（16 位 wav） 性别识别
 */
public class FileRecognitionTask extends RecognitionBaseTask {

    protected String filePath;

    public FileRecognitionTask() {
        super();
    }

    public FileRecognitionTask(String filePath) {
        super();
        this.filePath = filePath;
    }

    /**
     * 执行任务逻辑
     */
    @Override
    protected void execute() {
        //so 加载失败
        if (!recognitonJniManager.isRecognitionValid()) {
            // Returning here keeps the native call from ever running while the library is
            // unavailable.
            callbackError(1001, "load so error", recognitionCallback);
            return;
        }
        callBackResult(recognitonJniManager.gender_recognition_file(filePath));
    }
}
