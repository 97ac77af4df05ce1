/*
 * Carries a result code, a status and a message for a payment outcome; the fields are public, so
 * code may set them directly as well as through the setters.
 */
package com.weldatra.paysdk.payment;

public class PayStatusInfo {

    /** 响应码*/
    public int resultCode;
    /** 对结果描述*/
    public String message;
    /** 返回码*/
    public int status;

    public String getMessage() {
        return message;
    }

    public void setReserved(int reserved) {
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
