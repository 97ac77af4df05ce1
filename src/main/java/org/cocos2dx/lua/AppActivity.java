/*
 * Cocos2d-x Lua host activity that sets up its helpers in onCreate and then forwards lifecycle,
 * intent, activity-result and configuration events to one SdkManagers instance. ScreenAdapter also
 * receives focus changes and destruction. PermissionUtils receives the permission results for the
 * check started at creation.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.norsadex.gamesdk.framework.NorsaDex;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    private SdkManagers sdkManagers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NorsaDex.init(getApplication());
        // The Lua bridge gets the activity before SdkManagers is built and initialised, so any SDK
        // callback into Lua during initSDK already finds the activity.
        AppInterface.init(this);
        sdkManagers = new SdkManagers(this);
        sdkManagers.initSDK(savedInstanceState);
        ScreenAdapter.getInstance().screenInit(this);
        GtVoiceRealTimeVoiceLuaWrapper.init(this, true);
        // Both outcomes are only logged, and startup continues either way.
        PermissionUtils.getInstance().checkPermission(this, PermissionUtils.LOGIN, new PermissionUtils.PermissionCallBack() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "permission onSuccess");
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "permission onFailed");
            }
        });
    }

    /**
     * Returns the managers created in onCreate, or null if it is called before onCreate has run.
     */
    public SdkManagers GetSdkmanager() {
        return sdkManagers;
    }

    /**
     * Each lifecycle override calls super first and then forwards the event, so SDK code sees
     * every event after the engine has handled it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sdkManagers.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkManagers.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkManagers.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkManagers.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkManagers.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkManagers.onDestroy();
        // ScreenAdapter is released after the managers, as the last step of teardown.
        ScreenAdapter.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkManagers.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkManagers.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdkManagers.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ScreenAdapter.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * 返回键交给渠道的退出框，确认后退出游戏
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes the activity by itself; the
        // exit call decides what happens.
        sdkManagers.exit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
