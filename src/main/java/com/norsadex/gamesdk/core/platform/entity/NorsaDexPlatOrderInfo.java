/*
 * Plain public fields with no accessors; both stay null until assigned.
 */
package com.norsadex.gamesdk.core.platform.entity;

import com.norsadex.gamesdk.framework.annotation.NotProguard;

/**
 * SDK 服务器创建的订单，交给渠道支付
 */
@NotProguard
public class NorsaDexPlatOrderInfo {
    public String orderId;
    public String payToken;
}
