/*
 * Runs on the HTTP callback path. Errors and replies without data go to the game's onLoginFail.
 * Otherwise the reply is stored in SdkManager and reduced to a user id, name and token for
 * onLoginSuccess.
 */
package com.norsadex.gamesdk.core.handler.proxy;

import android.app.Activity;

import com.norsadex.gamesdk.core.handler.SdkManager;
import com.norsadex.gamesdk.core.http.common.HttpResultCallback;
import com.norsadex.gamesdk.core.http.common.NorsaDexRespType;
import com.norsadex.gamesdk.core.http.response.NorsaDexRepsLogin;
import com.norsadex.gamesdk.core.open.entity.NorsaDexUserInfo;
import com.norsadex.gamesdk.core.open.listener.NorsaDexLoginCallback;
import com.norsadex.gamesdk.core.platform.entity.NorsaDexPlatUserInfo;
import com.norsadex.gamesdk.framework.common.util.LogUtils;

/**
 * Final step of sdkLogin. Turns the SDK server's login reply into the NorsaDexUserInfo handed to the
 * game.
 */
class LoginResultCallback extends HttpResultCallback<NorsaDexRespType<NorsaDexRepsLogin>>
{
    private final NorsaDexLoginCallback  callback;

    LoginResultCallback(NorsaDexSdkProxy sdkProxy, Activity activity, final NorsaDexLoginCallback callbackRef, NorsaDexPlatUserInfo platUserInfo) {
        // Only the activity is passed on, to the HttpResultCallback base class.
        super(activity);
        callback = callbackRef;
    }

    @Override
    public void onError(int errCode, String msg) {
        callback.onLoginFail(errCode, msg);

        LogUtils.e("SDK登录失败, code: " + errCode + ", msg: " + msg);
    }

    @Override
    public void onResult(NorsaDexRespType<NorsaDexRepsLogin> result) {
        // A null reply or a reply without data counts as a failure with code -1, so no user info
        // is built from a missing body.
        if (result == null || result.getData() == null) {
            callback.onLoginFail(-1, "获取用户信息失败!");
            LogUtils.e("SDK获取用户信息失败!");
        } else {
            // The login data is stored in SdkManager before the game is told, so it is already in
            // place when onLoginSuccess runs.
            SdkManager.getInstance().setLoginInfo(result.getData());

            NorsaDexUserInfo norsadexUserInfo = new NorsaDexUserInfo();
            norsadexUserInfo.setUserId(result.getData().mem_id);//设置用户ID
            // mem_id fills both the user id and the user name, so the game sees the same value in
            // each.
            norsadexUserInfo.setUserName(result.getData().mem_id);//设置用户名称
            norsadexUserInfo.setToken(result.getData().user_token);

            /**
             * 登录成功
             */
            callback.onLoginSuccess(norsadexUserInfo);
        }
    }

}
