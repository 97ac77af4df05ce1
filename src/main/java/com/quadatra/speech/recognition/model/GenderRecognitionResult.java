/*
 * Plain mutable bean holding a gender code, a result status and an ext string. A new instance
 * starts with gender and result both 0 and ext null.
 */
package com.quadatra.speech.recognition.model;

/**
 * 性别识别结果：result 0 成功，gender 1 男 2 女；失败时都为 -1
 */
public class GenderRecognitionResult {

    private int gender;

    private int result;

    private String ext;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
