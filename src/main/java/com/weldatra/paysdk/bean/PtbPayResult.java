/*
 * Bean for a platform-currency pay reply; all three strings are null until set, and any status
 * other than "1", null included, is not success.
 */
package com.weldatra.paysdk.bean;

/**
 * 平台币支付结果：status 为 "1" 表示支付成功。
 */
public class PtbPayResult {

    private String status;
    private String detail;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
