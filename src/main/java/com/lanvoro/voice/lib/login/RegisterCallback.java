/*
 * Handles the register reply. On result 0 it writes the new account into the Login and continues
 * with LoginManager.doAuth. A nonzero code becomes a v1 LoginRes for the caller, and a transport
 * error goes to the caller's onError.
 */
package com.lanvoro.voice.lib.login;

import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.MLog;
import com.lanvoro.voice.lib.model.msgv1.Login;
import com.lanvoro.voice.lib.model.msgv1.LoginRes;
import com.lanvoro.voice.lib.tlv.protocolv1.info.RegisterResp;

class RegisterCallback implements HttpRequestCallback<RegisterResp> {

    final LoginManager owner;
    final Login login;
    final HttpRequestCallback callback;

    RegisterCallback(LoginManager owner, Login login, HttpRequestCallback callback) {
        this.owner = owner;
        this.login = login;
        this.callback = callback;
    }

    @Override
    public void onResult(RegisterResp resp) {
        // the response carries the password, so only the result code is logged
        MLog.i("RegisterResp : " + resp.getResult());
        if (resp.getResult().longValue() == 0L) {
            // 注册得到的账号密码，接着鉴权
            login.setUserId(String.valueOf(resp.getYunvaId()));
            login.setPassword(resp.getPassword());
            owner.doAuth(login, resp.getYunvaId(), resp.getPassword(), callback);
        } else {
            // The chain stops here; auth and the troops fetch are not attempted.
            LoginRes result = new LoginRes();
            result.setResult(resp.getResult().intValue());
            result.setMsg(resp.getMsg());
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        MLog.e("RegisterResp error ", e);
        // With a null callback, the error is only logged.
        if (callback != null) {
            callback.onError(e);
        }
    }
}
