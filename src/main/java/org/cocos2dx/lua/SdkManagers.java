/*
 * Wraps the third-party game SDK for the Cocos2d-x activity: initSDK forwards onCreate and starts
 * SDK init, and each lifecycle method forwards its matching callback to the SDK's lifecycle
 * object. The class also holds an instance login flag, static player fields, and the event names
 * passed to AppInterface.jsonCallbackRunGL. It runs an exit flow and relays pay results to Lua.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.norsadex.gamesdk.core.open.NorsaDexSdk;
import com.norsadex.gamesdk.core.open.listener.NorsaDexCallback;
import com.norsadex.gamesdk.core.open.listener.NorsaDexExitCallback;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SdkManagers {
    private final String TAG =  "SDK";

    public static boolean isInit = false;

    private Cocos2dxActivity gameActivity;

    /**
     * Null until initSDK or SetIsLogin assigns it, so GetIsLogin can return null.
     */
    private Boolean bIsLogin;

    /**
     * Event names passed as the first argument of AppInterface.jsonCallbackRunGL to identify each
     * message to the receiving side.
     */
    public static final String FUN_EVENT_SDK_INIT_RESULT = "event_sdk_init_result";
    public static final String FUN_EVENT_SDK_LOGIN_SUCC = "event_sdk_login_succ";
    public static final String FUN_EVENT_SDK_LOGIN_FAIL = "event_sdk_login_fail";
    public static final String FUN_EVENT_SDK_SCREEN_NOTCH = "event_sdk_screen_notch";
    public static final String FUN_EVENT_SDK_PAY = "event_sdk_pay";
    public static final String FUN_EVENT_SDK_LOGOUT_RESULT = "event_sdk_logout_result";



    /**
     * Static, so these fields are shared by every SdkManagers instance and reachable without one.
     */
    public static String userId = "";
    public static String nickName = "";
    public static boolean isOnclick = true;
    public static int playerAgeType = 0;
    public static String EXT = "";


    private Bundle m_savedInstanceState;

    public SdkManagers(Cocos2dxActivity activity) {
        gameActivity = activity;
    }

    public Boolean GetIsLogin() {
        return this.bIsLogin;
    }

    public void  SetIsLogin(Boolean isLogin){
        this.bIsLogin = isLogin;
    }

    public static int GetPlayerInfo() {
        return playerAgeType;
    }

    /**
     * Looks up a resource id by name in the application package; it returns -1 for a null context,
     * while Resources.getIdentifier returns 0 when no resource matches.
     */
    private static int getIdentifier(Context context, String key, String idtype) {
        if (context != null) {
            Context appC = context.getApplicationContext();
            Resources res = appC.getResources();
            return res.getIdentifier(key, idtype, appC.getPackageName());
        } else {
            return -1;
        }
    }

    public static int getStringIdentifier(Context context, String key) {
        return getIdentifier(context, key, "string");
    }

    /**
     * Resets the login flag, then forwards onCreate with the saved state before starting SDK init,
     * so the lifecycle object sees onCreate first; an init success is ignored and a failure is
     * only logged.
     */
    protected void initSDK(Bundle savedInstanceState) {

        bIsLogin = false;

        NorsaDexSdk.getInstance().getActivityLifecycle().onCreate(gameActivity,savedInstanceState);
        NorsaDexSdk.getInstance().getSdk().sdkInit(gameActivity, new NorsaDexCallback<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFail(int code, String message) {
                Log.e(TAG, "code:" + code + ",msg:" + message);
            }
        });

    }

    /**
     * This and the methods after it log and forward the same callback to the SDK lifecycle object,
     * so the activity has to call each from its matching callback.
     */
    public void onResume(){
        Log.d(TAG, "onResume");

        NorsaDexSdk.getInstance().getActivityLifecycle().onResume();
    }

    public void onPause() {
        Log.d(TAG, "onPause");

        NorsaDexSdk.getInstance().getActivityLifecycle().onPause();
    }

    public void onStop() {
        Log.d(TAG, "onStop");
        NorsaDexSdk.getInstance().getActivityLifecycle().onStop();
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        NorsaDexSdk.getInstance().getActivityLifecycle().onDestroy();
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");

        NorsaDexSdk.getInstance().getActivityLifecycle().onRestart();
    }

    public void onStart() {
        Log.d(TAG, "onStart");

        NorsaDexSdk.getInstance().getActivityLifecycle().onStart();
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");

        NorsaDexSdk.getInstance().getActivityLifecycle().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult");

        NorsaDexSdk.getInstance().getActivityLifecycle().onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Only logs; the configuration change is not forwarded to the SDK.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
    }


    /**
     * SDK 退出方法
     */
    public void exit(){

        // Confirming exit ends the process, while cancelling restores the login flag saved just
        // below.
        Log.d(TAG, "exit");

        // The login flag is cleared before the exit dialog and set back if the player cancels.
        final Boolean wasLogin = bIsLogin;
        bIsLogin = false;

        NorsaDexSdk.getInstance().getSdk().sdkExitGame(new NorsaDexExitCallback() {
            @Override
            public void onExitConfirm() {
                //游戏内退出逻辑，这里执行游戏退出逻辑
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onExitCancel() {
                // wasLogin is final so the callback can read it; a flag that was null before
                // initSDK is restored as null.
                bIsLogin = wasLogin;
            }
        });

    }


    /**
     * Only the status code reaches Lua, as a decimal string; the result text is only logged.
     */
    public void onPayResult(int statusCode, String payResult) {
        Log.d(TAG, "pay result. code:" + statusCode + ";msg:" + payResult);
        AppInterface.jsonCallbackRunGL(SdkManagers.FUN_EVENT_SDK_PAY, "", Integer.toString(statusCode));
    }

    /**
     * Empty, so logout results are not relayed anywhere.
     */
    public void onLogOutResult() {
    }

}
