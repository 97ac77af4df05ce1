/*
 * Plain mutable bean describing a recognition failure with an error code, a message and an ext
 * string, all unset until their setters run.
 */
package com.quadatra.speech.recognition.model;

/**
 * 识别错误：1006 下载失败
 */
public class RecognitionError {

    private int errorCode;

    private String errorInfo;

    private String ext;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
