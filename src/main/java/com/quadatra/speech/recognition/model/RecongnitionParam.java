/*
 * Mutable holder for the single ext string that a recognition request carries.
 */
package com.quadatra.speech.recognition.model;

/**
 * 识别参数：ext 原样带回结果和错误中
 */
public class RecongnitionParam {

    private String ext;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
