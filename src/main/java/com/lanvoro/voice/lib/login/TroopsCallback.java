/*
 * Last step of the login chain: turns the troops reply into a v1 LoginRes and passes it to the
 * caller if one was given, whatever the result code.
 */
package com.lanvoro.voice.lib.login;

import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.MLog;
import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.model.msgv1.LoginRes;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetTroopsInfoResp;

class TroopsCallback implements HttpRequestCallback<GetTroopsInfoResp> {

    final LoginManager owner;
    final HttpRequestCallback callback;

    TroopsCallback(LoginManager owner, HttpRequestCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResult(GetTroopsInfoResp resp) {
        MLog.i("GetTroopsInfoResp : " + resp.getResult() + " " + resp.getTroopsId());
        // The LoginRes is built before the check, so failure codes and messages reach the caller
        // unchanged.
        LoginRes result = new LoginRes();
        result.setResult(resp.getResult().intValue());
        result.setMsg(resp.getMsg());
        if (resp.getResult().longValue() == 0L) {
            // 群组id 存在 AppConfig 的 troopsId 中，MessageConverter 发信令时带上它
            AppConfig.getInstance().setTroopsId(resp.getTroopsId());
        }
        // With a null callback, the outcome is only logged.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public void onError(Exception e) {
        MLog.e("GetTroopsInfoResp error ", e);
        if (callback != null) {
            callback.onError(e);
        }
    }
}
