/*
 * Posts a scan-pay request and turns the JSON reply into a Handler message whose what code selects
 * the result type. A wayCode of WX_QR gives what 900 with a WxQrPay, and ALI_QR gives what 901
 * with an AliQrPay, both filled from payData and mchOrderNo in "data". Transport, server-code and
 * parse failures give what 3, and empty input gives what 8. The Handler is set once in the
 * constructor, and without it every message is dropped.
 */
package com.weldatra.paysdk.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.model.AliQrPay;
import com.weldatra.paysdk.payment.WxQrPay;
import com.weldatra.paysdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class QuZhiLianScanPayRequest {

    HttpUtils http = new HttpUtils();
    Handler handler;

    public QuZhiLianScanPayRequest(Handler handler) {
        // A null handler leaves the field null, so later messages are discarded rather than
        // throwing.
        if (handler != null) {
            this.handler = handler;
        }
    }

    private void sendMessage(int type, Object msg) {
        Message message = new Message();
        message.what = type;
        message.obj = msg;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public void post(String requestUrl, RequestParams params) {
        Logger.log("QuZhiLianScanPayRequest", "fun#post url = " + requestUrl);
        if (TextUtils.isEmpty(requestUrl) || params == null) {
            Logger.log("QuZhiLianScanPayRequest", "fun # post url is null or params is null");
            // No request is sent, and the handler gets what 8 instead of the what 3 used for
            // failures.
            sendMessage(8, "现在p-请求参数为空");
            return;
        }
        // The call is asynchronous, so every result reaches the caller only as a Handler message
        // from the callback.
        http.send(HttpRequest.HttpMethod.POST, requestUrl, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String errorMsg) {
                        sendMessage(3, "网络异常");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // optInt gives 0 when "code" is missing, so a reply without it still
                            // takes the success branch.
                            if (json.optInt("code")==0) {
                                JSONObject data = json.getJSONObject("data");
                                // wayCode is read from the top-level object, not from "data".
                                // optString never returns null, so the equals calls below cannot
                                // throw.
                                String wayCode = json.optString("wayCode");
                                // When the code is 0 but wayCode is neither WX_QR nor ALI_QR, no
                                // branch runs and the handler receives no message at all.
                                if (wayCode.equals("WX_QR")){
                                    WxQrPay wxQrPay = new WxQrPay();
                                    wxQrPay.setPayData(data.optString("payData"));
                                    // The order number travels in the same object as the QR data,
                                    // so the handler gets both from one message.
                                    wxQrPay.setOrderNo(data.optString("mchOrderNo"));

                                    sendMessage(900, wxQrPay);
                                }else if (wayCode.equals("ALI_QR")) {
                                    //阿里支付
                                    AliQrPay aliQrPay = new AliQrPay();
                                    aliQrPay.setPayData(data.optString("payData"));
                                    aliQrPay.setOrderNo(data.optString("mchOrderNo"));

                                    sendMessage(901, aliQrPay);
                                }
                            }else{
                                String msg = json.optString("msg");
                                Logger.log("QuZhiLianScanPayRequest", "msg:"+msg);
                                // A nonzero code forwards the server's "msg" text as what 3.
                                sendMessage(3, msg);
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON, or a reply without "data", ends here and
                            // the handler receives what 3.
                            Logger.log("QuZhiLianScanPayRequest","fun#post JSONException:" + e);
                            sendMessage(3, "趣智连其他异常");
                        }catch (Exception e){
                            // Other exceptions also yield what 3, without logging.
                            sendMessage(3, "趣智连其他异常");
                        }
                    }

                });

    }
}
