/*
 * Same shape as AliQrPay: a mutable bean whose payData and orderNo start as null and are returned
 * as last set.
 */
package com.weldatra.paysdk.payment;

/**
 * 扫码支付下单结果：二维码内容 payData 与商户订单号。
 */
public class WxQrPay {

    private String payData;
    private String orderNo;

    public String getPayData() {
        return payData;
    }

    public void setPayData(String payData) {
        this.payData = payData;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
