/*
 * Bean with one mutable field, the H5 pay URL, which is null until set.
 */
package com.weldatra.paysdk.bean;

/**
 * H5 支付信息：支付链接。
 */
public class PayInfo {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
