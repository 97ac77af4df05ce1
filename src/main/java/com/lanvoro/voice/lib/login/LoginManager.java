/*
 * Chooses a login path from the Login object and the values cached in preferences, then runs one
 * chain of blocking TlvHttpSender requests that ends with a troops-info fetch. A plain account
 * with no id or password registers. One whose id and password match the saved values skips auth
 * and reuses the saved nickname, and any other plain account authenticates. A third-party login
 * reuses saved values only when the yunva id, third uid and third nickname all match the
 * preferences that LoginUserInfoCallback writes; otherwise it fetches user info first, and that
 * callback continues the chain by calling fetchTroops.
 */
package com.lanvoro.voice.lib.login;

import android.text.TextUtils;

import com.lib.commonlib.CommonLib;
import com.lib.commonlib.http.HttpRequestCallback;
import com.lib.commonlib.utils.DataJsonTranslation;
import com.lib.commonlib.utils.MLog;
import com.lib.commonlib.utils.SharedPreferencesUtil;
import com.lanvoro.voice.lib.core.AppConfig;
import com.lanvoro.voice.lib.model.msgv1.Login;
import com.lanvoro.voice.lib.tlv.MessageBuilderV1;
import com.lanvoro.voice.lib.tlv.protocolv1.info.AuthReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetGmgcUserInfoReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.GetTroopsInfoReq;
import com.lanvoro.voice.lib.tlv.protocolv1.info.RegisterReq;

public class LoginManager {

    /**
     * Created lazily by the first login call and reused afterwards; doAuth, fetchTroops and the
     * private senders below all dereference it, so none of them can run before login has.
     */
    private TlvHttpSender mSender;

    public void login(Login login, HttpRequestCallback callback) {
        if (mSender == null) {
            mSender = new TlvHttpSender();
        }
        try {
            if (login.getThirdUser() == null) {
                if (TextUtils.isEmpty(login.getUserId()) || TextUtils.isEmpty(login.getPassword())) { //账号密码为空，去注册
                    MLog.i("-------------no userid and password,register-----");
                    register(login, callback);
                } else {
                    // Both saved values must equal the incoming ones; the empty-string default for
                    // a missing preference cannot match here, because empty inputs were already
                    // sent to register above.
                    if (SharedPreferencesUtil.getStringValue(CommonLib.getInstance().getContext(), "recentUserId", "")
                            .equals(login.getUserId())
                            && SharedPreferencesUtil.getStringValue(CommonLib.getInstance().getContext(), "recentPassword", "")
                            .equals(login.getPassword())) { //账号密码都未变更
                        AppConfig.getInstance().setSessionId(login.getRoomId());
                        AppConfig.getInstance().setYunvaId(login.getUserId());
                        // AppConfig's user id slot receives the password, the same way
                        // LoginUserInfoCallback fills it from the response password.
                        AppConfig.getInstance().setUserId(login.getPassword());
                        MLog.i("----------------had auth success---------------");
                        AppConfig.getInstance().setNickname(SharedPreferencesUtil.getStringValue(CommonLib.getInstance().getContext(), "recentUserName", ""));
                        // Auth is skipped entirely; only the troops info for the room is
                        // requested.
                        fetchTroops(login, callback);
                    } else {//账号密码发生变化，去鉴权
                        MLog.i("---------no auth , do auth--------");
                        // Long.valueOf throws NumberFormatException for a non-numeric id such as
                        // "abc", and the catch below turns that into callback.onError before any
                        // request is sent.
                        doAuth(login, Long.valueOf(login.getUserId()), login.getPassword(), callback);
                    }
                }
            } else {//走第三方登陆接口
                if (!TextUtils.isEmpty(login.getUserId())) { //如果已有yunvaId
                    // If any one of the three saved third-party values differs, a fresh user-info
                    // request is made; on a first run all three preferences are empty, so this
                    // branch is taken.
                    if (!SharedPreferencesUtil.getStringValue(CommonLib.getInstance().getContext(), "third_yunvaUserId", "")
                            .equals(login.getUserId())
                            || !SharedPreferencesUtil.getStringValue(CommonLib.getInstance().getContext(), "recentThirdUserId", "")
                            .equals(login.getThirdUser().getUid())
                            || !SharedPreferencesUtil.getStringValue(CommonLib.getInstance().getContext(), "recentThirdUserName", "")
                            .equals(login.getThirdUser().getNickname())) {
                        MLog.i("----------------third account and  yunva id  not match, doGetGmgcUserInfo ---------------");
                        fetchUserInfo(login, callback);
                    } else {//如果第三方信息未变，则直接获取群信息
                        MLog.i("----------------third account and  yunva id  match---------------");
                        AppConfig.getInstance().setSessionId(login.getRoomId());
                        AppConfig.getInstance().setYunvaId(login.getUserId());
                        // The password and nickname come from the preferences
                        // LoginUserInfoCallback saved after the last successful user-info fetch.
                        AppConfig.getInstance().setUserId(SharedPreferencesUtil.getStringValue(CommonLib.getInstance().getContext(), "third_yunvaPassword", ""));
                        AppConfig.getInstance().setNickname(SharedPreferencesUtil.getStringValue(CommonLib.getInstance().getContext(), "third_yunvaUserName", ""));
                        fetchTroops(login, callback);
                    }
                } else {
                    MLog.i("----------------no yunva id and password,third account doGetGmgcUserInfo ---------------");
                    fetchUserInfo(login, callback);
                }
            }
        } catch (Exception e) {
            MLog.e("register error Exception", e);
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Builds the auth request from the numeric yunva id and password and hands them, with login
     * and the caller's callback, to AuthCallback, which runs on this same thread because the
     * sender blocks.
     */
    final void doAuth(Login login, Long yunvaId, String password, HttpRequestCallback callback) {
        AuthReq req = MessageBuilderV1.buildAuthReq(yunvaId, password);
        mSender.sendAuth(req, new AuthCallback(this, yunvaId, password, login, callback));
    }

    private void fetchUserInfo(Login login, HttpRequestCallback callback) {
        // The third-party user object is serialised to JSON and embedded in the request;
        // LoginUserInfoCallback handles the reply.
        GetGmgcUserInfoReq req = MessageBuilderV1.buildGetGmgcUserInfoReq(DataJsonTranslation.objectToJson(login.getThirdUser()));
        mSender.sendGetUserInfo(req, new LoginUserInfoCallback(this, login, callback));
    }

    /**
     * Last request on every login path: the room id from login selects the troops info, and
     * TroopsCallback reports to the caller's callback.
     */
    final void fetchTroops(Login login, HttpRequestCallback callback) {
        GetTroopsInfoReq req = MessageBuilderV1.buildGetTroopsInfoReq(login.getRoomId());
        mSender.sendGetTroopsInfo(req, new TroopsCallback(this, callback));
    }

    private void register(Login login, HttpRequestCallback callback) {
        // The register request is built without any field from login; login is passed only to
        // RegisterCallback.
        RegisterReq req = MessageBuilderV1.buildRegisterReq();
        mSender.sendRegister(req, new RegisterCallback(this, login, callback));
    }

}
