package com.weldatra.paysdk.entity;

/**
 * 下单接口返回的支付数据。H5 支付的 payData 就是支付链接，所以它是 bean.PayInfo 的 url。
 */
public class PayInfo extends com.weldatra.paysdk.bean.PayInfo {

    public String getPayData() {
        return getUrl();
    }

    public void setPayData(String payData) {
        setUrl(payData);
    }
}
