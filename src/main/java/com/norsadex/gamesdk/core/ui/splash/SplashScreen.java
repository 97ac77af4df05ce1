/*
 * setOnSplashListener stores a listener, and show opens a non-cancelable full-screen dialog. A
 * main-looper Handler then closes the dialog after SHOW_TIME and notifies the listener. The
 * listener is read only when the timer fires, so a listener set after show but before the delay
 * ends is still called.
 */
package com.norsadex.gamesdk.core.ui.splash;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norsadex.gamesdk.framework.common.util.LogUtils;

/**
 * 闪屏。包内没有闪屏图片，用一个纯色的全屏对话框占位：显示约一秒后关闭，然后在 UI 线程上调用一次 onSplashFinish。
 */
public class SplashScreen {

    private static final long SHOW_TIME = 1000;

    public interface OnSplashListener {
        void onSplashFinish();
    }

    private OnSplashListener mListener;

    /**
     * The activity argument is ignored; show takes its own Activity.
     */
    public SplashScreen(Activity activity) {
    }

    public void setOnSplashListener(OnSplashListener listener) {
        mListener = listener;
    }

    public void show(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = new View(activity);
        view.setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x8A));
        dialog.setContentView(view);
        // Because the dialog is not cancelable, the back key cannot close it early; only the timer
        // does.
        dialog.setCancelable(false);
        dialog.show();
        LogUtils.i("SplashScreen show");
        // Posting to the main looper makes dismiss and the listener call run on the UI thread.
        // With no listener set, the dialog is still dismissed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onSplashFinish();
                }
            }
        }, SHOW_TIME);
    }
}
