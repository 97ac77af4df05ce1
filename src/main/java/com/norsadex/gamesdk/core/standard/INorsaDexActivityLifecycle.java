/*
 * Activity lifecycle hooks that the game forwards from its own Activity callbacks.
 */
package com.norsadex.gamesdk.core.standard;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * 游戏 Activity 的生命周期，须逐一转发给渠道模块
 */
public interface INorsaDexActivityLifecycle {
    /**
     * Only onCreate receives the Activity; the other hooks get just their event arguments.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Returns void, so it cannot report whether the touch event was handled.
     */
    void dispatchTouchEvent(MotionEvent event);
}
