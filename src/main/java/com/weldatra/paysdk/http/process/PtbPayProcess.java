/*
 * Posts the signed order from buildParams to the platform-coin URL through xUtils HttpUtils and
 * reports each outcome as one Handler message. An empty URL, a non-zero code, a parse failure and
 * a network failure all use what 23.
 */
package com.weldatra.paysdk.http.process;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.weldatra.paysdk.bean.PtbPayResult;
import com.weldatra.paysdk.config.ServerConfig;
import com.weldatra.paysdk.utils.Logger;

import org.json.JSONObject;

/**
 * 平台币支付（payType "1" 平台币，"2" 绑定平台币）。回复 {"code":0,"msg":..,"data":{"status","detail"}}
 * 经 handler 返回 what 22（PtbPayResult），其他情况返回 23 和错误信息。
 */
public class PtbPayProcess extends BasePayProcess {

    public void post(final Handler handler, Context context) {
        String url = ServerConfig.getInstance().getPtbPayUrl();
        // This is checked before buildParams, so a missing URL costs neither a signature nor a
        // request.
        if (TextUtils.isEmpty(url)) {
            send(handler, 23, "请求参数为空");
            return;
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, buildParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // A missing code defaults to -1, so only an explicit 0 counts as success;
                    // otherwise the server's msg becomes the error text.
                    if (json.optInt("code", -1) != 0) {
                        send(handler, 23, json.optString("msg"));
                        return;
                    }
                    // getJSONObject throws when data is absent or is not an object, and the catch
                    // below reports that as the parse error.
                    JSONObject data = json.getJSONObject("data");
                    PtbPayResult result = new PtbPayResult();
                    result.setStatus(data.optString("status"));
                    result.setDetail(data.optString("detail"));
                    result.setMessage(json.optString("msg"));
                    send(handler, 22, result);
                } catch (Exception e) {
                    Logger.log("PtbPayProcess", "fun#post parse error:" + e);
                    send(handler, 23, "平台币支付返回异常");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                send(handler, 23, "网络异常");
            }
        });
    }

    private static void send(Handler handler, int what, Object obj) {
        // The message is delivered on the handler's own looper, so the caller chooses which thread
        // sees the result.
        Message message = handler.obtainMessage(what, obj);
        handler.sendMessage(message);
    }
}
