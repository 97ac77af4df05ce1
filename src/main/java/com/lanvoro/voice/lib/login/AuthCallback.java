/*
 * Handles the auth reply in the login chain. On result 0 it stores the account in AppConfig and
 * SharedPreferences, then hands on to LoginManager.fetchTroops with the same Login and caller
 * callback. Any other code ends the chain: the server's code and message go back to the caller as
 * a v1 LoginRes. Transport errors go straight to the caller's onError.
 */
package com.lanvoro.voice.lib.login;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.SharedPreferencesUtil;
import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.model.msgv1.Login;
import com.lanvoro.voice.lib.model.msgv1.LoginRes;
import com.lanvoro.voice.lib.tlv.protocolv1.info.AuthResp;

class AuthCallback implements HttpRequestCallback<AuthResp> {

    final LoginManager owner;
    final Long yunvaId;
    final String password;
    final Login login;
    final HttpRequestCallback callback;

    /**
     * All five values are kept as given, because the reply arrives later and both branches need
     * them.
     */
    AuthCallback(LoginManager owner, Long yunvaId, String password, Login login, HttpRequestCallback callback) {
        this.owner = owner;
        this.yunvaId = yunvaId;
        this.password = password;
        this.login = login;
        this.callback = callback;
    }

    @Override
    public void onResult(AuthResp resp) {
        MLog.i("AuthResp : " + resp.getResult());
        // getResult is a boxed Long read through longValue, so a null result throws here instead
        // of being treated as a failure.
        if (resp.getResult().longValue() == 0L) {
            // 鉴权通过，记下账号密码，下次登录账号未变则不再鉴权
            AppConfig.getInstance().setSessionId(login.getRoomId());
            AppConfig.getInstance().setYunvaId(String.valueOf(yunvaId));
            AppConfig.getInstance().setUserId(password);
            AppConfig.getInstance().setNickname(resp.getNickname());
            // These three keys are overwritten on each successful auth, so they hold only the
            // latest account.
            SharedPreferencesUtil.putStringValue(CommonLib.getInstance().getContext(), "recentUserId", String.valueOf(yunvaId));
            SharedPreferencesUtil.putStringValue(CommonLib.getInstance().getContext(), "recentPassword", password);
            SharedPreferencesUtil.putStringValue(CommonLib.getInstance().getContext(), "recentUserName", resp.getNickname());
            // The caller's callback is not called on this path; it gets its result when the troops
            // reply arrives.
            owner.fetchTroops(login, callback);
        } else {
            LoginRes result = new LoginRes();
            result.setResult(resp.getResult().intValue());
            result.setMsg(resp.getMsg());
            // If callback is null, a failed auth leaves nothing but the log line.
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        MLog.e("AuthResp error ", e);
        if (callback != null) {
            callback.onError(e);
        }
    }
}
