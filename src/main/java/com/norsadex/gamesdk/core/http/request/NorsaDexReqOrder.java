/*
 * Copies a NorsaDexPayInfo into seven snake-case string fields via payInfo2ReqOrder. The JSON
 * produced by toString is what represents the request.
 */
package com.norsadex.gamesdk.core.http.request;

import com.norsadex.gamesdk.core.handler.SdkManager;
import com.norsadex.gamesdk.core.open.entity.NorsaDexPayInfo;
import com.norsadex.gamesdk.framework.JsonUtils;
import com.norsadex.gamesdk.framework.annotation.NotProguard;

/**
 * Plain object, not a RequestParams subclass, so NorsaDexParamsBuilder adds no shared fields or
 * ch_sign to it. Its JSON form comes from toString and its URL from getUrl.
 */
@NotProguard
public class NorsaDexReqOrder {
    public String cp_order_id;
    public String product_price;
    public String product_id;
    public String product_name;
    public String product_desc;
    public String currency;
    public String ext;

    public static String getUrl() {
        // The URL is rebuilt on every call, so it reflects whatever base URL SdkManager holds at
        // that moment.
        return SdkManager.getInstance().buildUrl("/orderPay");
    }

    public static NorsaDexReqOrder payInfo2ReqOrder(NorsaDexPayInfo payInfo) {
        // payInfo must not be null; each getter's value, null included, is copied without any
        // check.
        NorsaDexReqOrder pNorsaDexReqOrder = new NorsaDexReqOrder();
        pNorsaDexReqOrder.currency = payInfo.getCurrency();
        pNorsaDexReqOrder.cp_order_id = payInfo.getCpOrderId();
        pNorsaDexReqOrder.product_price = payInfo.getProductPrice();
        pNorsaDexReqOrder.product_id = payInfo.getProductId();
        pNorsaDexReqOrder.product_name = payInfo.getProductName();
        pNorsaDexReqOrder.product_desc = payInfo.getProductDesc();
        pNorsaDexReqOrder.ext = payInfo.getExtString();
        return pNorsaDexReqOrder;
    }

    @Override
    public String toString() {
        // Changing the field names or types here changes the JSON that toString produces.
        return JsonUtils.toJson(this);
    }
}
