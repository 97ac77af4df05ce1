/*
 * Posts a request and reads a reply shaped like {"state":{"code":...},"data":{...}}. When
 * state.code is 200, it sends what 1 with a PortKeyInfo holding data's port and key as strings.
 * Otherwise it sends what 3 with the reply's msg. Empty input gives what 8 and network failure
 * gives what 3, and every result goes through sendMessage to the Handler given at construction.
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
import com.weldatra.paysdk.entity.PortKeyInfo;
import com.weldatra.paysdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class XZFPayRequest {

    HttpUtils http = new HttpUtils();
    Handler handler;

    public XZFPayRequest(Handler handler) {
        // A null handler leaves the field null, and sendMessage then drops every message.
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
        Logger.log("XZFPayRequest", "fun#post url = " + requestUrl);
        if (TextUtils.isEmpty(requestUrl) || params == null) {
            Logger.log("XZFPayRequest", "fun # post url is null or params is null");
            sendMessage(8, "现在p-请求参数为空");
            return;
        }
        // send returns immediately, and the outcome arrives only through the callback's Handler
        // messages.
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
                            // getJSONObject throws when "state" is missing, so such a reply goes
                            // to the catch and never counts as success.
                            JSONObject state = json.getJSONObject("state");
                            // optInt gives 0 for a missing or non-numeric code, which is not 200.
                            // For example, {"state":{}} ends in the else branch as what 3.
                            if (state.optInt("code")==200) {
                                JSONObject data = json.getJSONObject("data");

                                PortKeyInfo info = new PortKeyInfo();
                                // optString turns a numeric port or key into its text form, so
                                // PortKeyInfo always receives strings.
                                info.setPort(data.optString("port"));
                                info.setKey(data.optString("key"));

                                sendMessage(1, info);
                            }else{
                                // The error text is taken from the top-level object beside
                                // "state", not from inside "state".
                                String msg = json.optString("msg");
                                Logger.log("XZFPayRequest", "msg:"+msg);
                                sendMessage(3, msg);
                            }



                        } catch (JSONException e) {
                            // A missing "state" or "data", or a body that is not JSON, ends here
                            // and the handler receives what 3.
                            Logger.log("XZFPayRequest","fun#post JSONException:" + e);
                            sendMessage(3, "现在付其他异常");
                        }catch (Exception e){
                            // Any other exception also yields what 3, with no log line.
                            sendMessage(3, "现在付其他异常");
                        }
                    }

                });

    }
}
