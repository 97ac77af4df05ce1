/*
 * Serializable so it can be put in an Intent extra and read back with getSerializableExtra.
 */
package com.weldatra.paysdk.bean;

import java.io.Serializable;

/**
 * wap 支付订单：MCHWapPayActivity 打开的支付链接。
 */
public class WapPayOrderInfo implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
