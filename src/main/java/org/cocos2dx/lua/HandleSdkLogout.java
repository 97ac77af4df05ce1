/*
 * Posts the game SDK logout to the UI thread and returns an empty string at once; nothing is
 * reported from here, since the logout event is sent by the listener registered in HandleSdkLogin.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.norsadex.gamesdk.core.open.NorsaDexSdk;

class HandleSdkLogout implements IHandler {
    public static final String FUN_EVENT_SDK_LOGOUT_RESULT = "event_sdk_logout_result";

    @Override
    public String handle(AppInterface app, String funcName, String param, String callBackFuncId) throws Exception {
        app._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("HandleSdkLogin", "SdkLogout");
                NorsaDexSdk.getInstance().getSdk().sdkLogout();
            }
        });
        return "";
    }
}
