/*
 * Starts the game SDK login on the UI thread after marking the activity's SDK manager as logging
 * in, and returns an empty string immediately. The listener forwards a successful login as JSON
 * with userId, userName and token, and a logout success with an empty payload, each through
 * AppInterface.jsonCallbackRunGL under its event name.
 */
package org.cocos2dx.lua;

import com.norsadex.gamesdk.core.open.NorsaDexSdk;
import com.norsadex.gamesdk.core.open.entity.NorsaDexUserInfo;
import com.norsadex.gamesdk.core.open.listener.NorsaDexLoginCallback;

import org.json.JSONException;
import org.json.JSONObject;

class HandleSdkLogin implements IHandler {

    /**
     * Event names passed to jsonCallbackRunGL; the logout name matches the one declared in
     * HandleSdkLogout.
     */
    public static final String FUN_EVENT_SDK_LOGIN_SUCC = "event_sdk_login_succ";
    public static final String FUN_EVENT_SDK_LOGOUT_RESULT = "event_sdk_logout_result";
    public static final String FUN_EVENT_SDK_LOGIN_FAIL = "event_sdk_login_fail";

    @Override
    public String handle(final AppInterface app, String funcName, String param, String callBackFuncId) throws Exception {
        app._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppActivity)app._activity).GetSdkmanager().SetIsLogin(true);
                NorsaDexSdk.getInstance().getSdk().sdkLogin(new NorsaDexLoginCallback<NorsaDexUserInfo>() {
                    @Override
                    public void onLoginSuccess(NorsaDexUserInfo userInfo) {
                        String userName = userInfo.getUserName();
                        String userId = userInfo.getUserId();
                        String token = userInfo.getToken();
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("userId", userId);
                            jo.put("userName", userName);
                            jo.put("token", token);
                            // A JSONException while building the payload skips the success event
                            // entirely.
                            AppInterface.jsonCallbackRunGL(FUN_EVENT_SDK_LOGIN_SUCC, "", jo.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoginFail(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onLogoutSuccess() {
                        // Logout success is reported from this login listener with an empty
                        // payload.
                        AppInterface.jsonCallbackRunGL(FUN_EVENT_SDK_LOGOUT_RESULT, "", "");
                    }

                    @Override
                    public void onLogoutFail(int errorCode, String errorMsg) {

                    }
                });
            }
        });

        return "";
    }
}
