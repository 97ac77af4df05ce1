/*
 * Accepts an Activity it does not keep. reLogin posts the listener call to the main looper, so the
 * answer always arrives later, even when reLogin is called on the main thread.
 */
package com.weldatra.paysdk.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * token 失效时重新登录。本 SDK 没有登录接口（登录由接入方完成后经 UserManager 传入），
 * 所以重新登录无法成功：结果总是 false，在主线程回调。
 */
public class ReLoginHelper {

    public interface ReLoginListener {
        void onResult(boolean success);
    }

    public ReLoginHelper(Activity activity) {
    }

    public void reLogin(final ReLoginListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(false);
            }
        });
    }
}
