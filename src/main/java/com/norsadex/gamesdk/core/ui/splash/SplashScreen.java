package com.norsadex.gamesdk.core.ui.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 闪屏。包内没有闪屏图片，所以 show 之后立即结束：onSplashFinish 在 UI 线程上被调用一次（post 执行）。
 */
public class SplashScreen {

    public interface OnSplashListener {
        void onSplashFinish();
    }

    private OnSplashListener mListener;

    public SplashScreen(Activity activity) {
    }

    public void setOnSplashListener(OnSplashListener listener) {
        mListener = listener;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSplashFinish();
                }
            }
        });
    }
}
