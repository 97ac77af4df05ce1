/*
 * Handles the third-party user-info reply in LoginManager's login chain. On result code 0 it loads
 * the returned identity into AppConfig and the Login object, caches it in preferences and moves on
 * to fetchTroops. A nonzero code reaches the caller as a LoginRes result, while a null reply or a
 * transport error goes to onError.
 */
package com.lanvoro.voice.lib.login;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.SharedPreferencesUtil;
import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.model.msgv1.Login;
import com.lanvoro.voice.lib.model.msgv1.LoginRes;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetGmgcUserInfoResp;

class LoginUserInfoCallback implements HttpRequestCallback<GetGmgcUserInfoResp> {

    /**
     * Used only to call fetchTroops, so the chain continues on the same sender.
     */
    final LoginManager owner;
    final Login login;
    final HttpRequestCallback callback;

    LoginUserInfoCallback(LoginManager owner, Login login, HttpRequestCallback callback) {
        this.owner = owner;
        this.login = login;
        this.callback = callback;
    }

    @Override
    public void onResult(GetGmgcUserInfoResp resp) {
        // the response carries the password, so only the result code is logged
        MLog.i("GetGmgcUserInfoResp : " + (resp != null ? resp.getResult() : null));
        // Result 0 is success; any other code falls through to the last branch.
        if (resp != null && resp.getResult().longValue() == 0L) {
            AppConfig.getInstance().setSessionId(login.getRoomId());
            AppConfig.getInstance().setUserId(resp.getPassword());
            AppConfig.getInstance().setNickname(resp.getNickname());
            AppConfig.getInstance().setYunvaId(String.valueOf(resp.getYunvaId()));
            AppConfig.getInstance().setToken(resp.getThirdUserId());
            AppConfig.getInstance().setSecret(resp.getThirdUserName());
            // login is updated before the preferences below because third_yunvaUserId and
            // third_yunvaPassword are read back from it; for a yunva id of 12345, both login and
            // the preference hold "12345".
            login.setUserId(String.valueOf(resp.getYunvaId()));
            login.setPassword(resp.getPassword());
            // These five keys are the ones LoginManager.login compares and reads on the next call,
            // so a repeat login with the same third user and yunva id skips this request.
            SharedPreferencesUtil.putStringValue(CommonLib.getInstance().getContext(), "recentThirdUserId", login.getThirdUser().getUid());
            SharedPreferencesUtil.putStringValue(CommonLib.getInstance().getContext(), "recentThirdUserName", login.getThirdUser().getNickname());
            SharedPreferencesUtil.putStringValue(CommonLib.getInstance().getContext(), "third_yunvaUserId", login.getUserId());
            SharedPreferencesUtil.putStringValue(CommonLib.getInstance().getContext(), "third_yunvaPassword", login.getPassword());
            SharedPreferencesUtil.putStringValue(CommonLib.getInstance().getContext(), "third_yunvaUserName", resp.getNickname());
            owner.fetchTroops(login, callback);
        } else if (resp == null) {
            onError(new Exception("GetGmgcUserInfoResp is null"));
        } else {
            // A server-side failure is delivered through onResult rather than onError, so the
            // caller sees the code and message; for example, a code of 3 arrives as LoginRes
            // result 3.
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
        // Reached from the sender on a network or decode failure and from the null-reply branch
        // above; it forwards only when the caller supplied a callback.
        MLog.e("GetGmgcUserInfoResp error ", e);
        if (callback != null) {
            callback.onError(e);
        }
    }
}
