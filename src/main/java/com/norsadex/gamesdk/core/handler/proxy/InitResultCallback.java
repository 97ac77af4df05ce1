/*
 * Final step of initialization. Handles the SDK server's reply to the init request that
 * SdkInitCallback posts. A failure goes to the game's callback, and a success marks the proxy
 * initialized.
 */
package com.norsadex.gamesdk.core.handler.proxy;

import com.norsadex.gamesdk.core.http.common.HttpResultCallback;
import com.norsadex.gamesdk.core.http.common.NorsaDexRespType;
import com.norsadex.gamesdk.core.open.listener.NorsaDexCallback;
import com.norsadex.gamesdk.framework.common.util.LogUtils;

import java.util.List;

class InitResultCallback extends HttpResultCallback<NorsaDexRespType<List<Object>>>
{
    private final NorsaDexCallback  callback;
    private final NorsaDexSdkProxy  sdkProxy;

    InitResultCallback(NorsaDexSdkProxy sdkProxy, NorsaDexCallback cb) {
        this.sdkProxy = sdkProxy;
        this.callback = cb;
    }

    @Override
    public void onError(int code, String msg) {
        callback.onFail(code, msg);
        LogUtils.e("SDK初始化失败, code: " + code + ", msg: " + msg);
    }

    @Override
    public void onResult(NorsaDexRespType<List<Object>> res) {
        LogUtils.i("SDK初始化成功");
        // The flag is set before onSuccess runs, so sdkLogin already works inside the game's
        // callback. Later sdkInit calls also return at once.
        this.sdkProxy.initialized = true;
        callback.onSuccess("");
    }
}
