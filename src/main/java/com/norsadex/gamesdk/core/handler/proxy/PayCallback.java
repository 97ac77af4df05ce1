/*
 * Relays the platform SDK's pay result to the game's callback and logs it. Success reaches the
 * game as onSuccess(null), so the platform's result object is only logged.
 */
package com.norsadex.gamesdk.core.handler.proxy;

import com.norsadex.gamesdk.core.open.listener.NorsaDexCallback;
import com.norsadex.gamesdk.framework.common.util.LogUtils;

class PayCallback implements NorsaDexCallback
{
    private final NorsaDexCallback callback;

    PayCallback(NorsaDexSdkProxy sdkProxy, NorsaDexCallback callbackRef) {
        callback = callbackRef;
    }

    @Override
    public void onSuccess(Object res) {
        // The platform must pass a String or null here, or the cast throws.
        LogUtils.i("渠道支付成功, res: " + (String) res);
        callback.onSuccess(null);
    }

    @Override
    public void onFail(int code, String msg) {
        LogUtils.e("渠道支付失败, code: " + code + ", msg: " + msg);
        callback.onFail(code, msg);
    }
}
