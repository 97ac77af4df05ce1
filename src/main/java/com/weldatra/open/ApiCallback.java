/*
 * Process-wide static state with no locking; the pay screens read whatever was set last.
 */
package com.weldatra.open;

import com.weldatra.paysdk.callback.ScanPayCallback;

/**
 * 支付页面与调用方之间共享的状态：当前订单和扫码支付回调。
 */
public class ApiCallback {

    private static OrderInfo order = new OrderInfo();
    private static ScanPayCallback scanPayCallback;

    /**
     * 当前订单，打开支付页面前由调用方设置；从不返回 null。
     */
    public static OrderInfo order() {
        return order;
    }

    public static void setOrder(OrderInfo orderInfo) {
        // Null is replaced by a new default order, whose price is "0".
        order = orderInfo == null ? new OrderInfo() : orderInfo;
    }

    public static ScanPayCallback getScanPayCallback() {
        return scanPayCallback;
    }

    public static void setScanPayCallback(ScanPayCallback callback) {
        scanPayCallback = callback;
    }
}
