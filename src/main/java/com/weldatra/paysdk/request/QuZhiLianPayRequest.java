/*
 * Posts request parameters to a given URL and turns the JSON reply into a Handler message: what 1
 * with a PayInfo holding the reply's payData when the server code is 0, otherwise what 3 with an
 * error text. The constructor fixes the Handler once. post checks its inputs, then sends the
 * request asynchronously, and the callback reports through sendMessage. Without a Handler every
 * outcome is silently dropped.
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
import com.weldatra.paysdk.entity.PayInfo;
import com.weldatra.paysdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class QuZhiLianPayRequest {

    /**
     * One HttpUtils per instance, so repeated post calls on the same object share it.
     */
    HttpUtils http = new HttpUtils();
    Handler handler;

    public QuZhiLianPayRequest(Handler handler) {
        // A null handler leaves the field null, and sendMessage then discards every message
        // instead of throwing.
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
        Logger.log("QuZhiLianPayRequest", "fun#post url = " + requestUrl);
        if (TextUtils.isEmpty(requestUrl) || params == null) {
            Logger.log("QuZhiLianPayRequest", "fun # post url is null or params is null");
            // Rejected input is reported as what 8, apart from the what 3 used for network and
            // server failures, and no request is sent.
            sendMessage(8, "现在p-请求参数为空");
            return;
        }
        // send returns at once, so the caller learns the outcome only through the Handler messages
        // sent from the callback below.
        http.send(HttpRequest.HttpMethod.POST, requestUrl, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String errorMsg) {
                        // Transport failures share what 3 with server rejections, and the error
                        // details are not passed on.
                        sendMessage(3, "网络异常");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // optInt gives 0 when "code" is absent or not numeric, so a reply like
                            // {"data":{"payData":"x"}} is treated as success and sent as what 1.
                            if (json.optInt("code")==0) {
                                JSONObject data = json.getJSONObject("data");
                                PayInfo payInfo = new PayInfo();
                                payInfo.setPayData(data.optString("payData"));
                                sendMessage(1, payInfo);
                            }else{
                                // The server's own "msg" text becomes the message object, so the
                                // handler receives it unchanged.
                                String msg = json.optString("msg");
                                Logger.log("QuZhiLianPayRequest", "msg:"+msg);
                                sendMessage(3, msg);
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON, or a reply without "data", ends here and
                            // the handler receives what 3.
                            Logger.log("QuZhiLianPayRequest","fun#post JSONException:" + e);
                            sendMessage(3, "趣智连其他异常");
                        }catch (Exception e){
                            // Any other exception also ends as what 3, but without a log line.
                            sendMessage(3, "趣智连其他异常");
                        }
                    }

                });

    }
}
