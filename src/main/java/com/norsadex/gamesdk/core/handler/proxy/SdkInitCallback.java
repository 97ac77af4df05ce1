/*
 * Middle step of initialization, between the platform SDK and the server. On platform success it
 * initializes SdkManager and posts the server init request, whose reply InitResultCallback
 * handles. On failure the game's callback gets the platform's code and message. The platform's
 * result object is not used.
 */
package com.norsadex.gamesdk.core.handler.proxy;

import com.norsadex.gamesdk.core.handler.SdkManager;
import com.norsadex.gamesdk.core.http.common.HttpResultCallback;
import com.norsadex.gamesdk.core.http.common.NorsaDexRespType;
import com.norsadex.gamesdk.core.http.request.NorsaDexReqInit;
import com.norsadex.gamesdk.core.open.listener.NorsaDexCallback;
import com.norsadex.gamesdk.framework.NorsaDex;
import com.norsadex.gamesdk.framework.common.util.LogUtils;

import java.util.List;

class SdkInitCallback implements NorsaDexCallback
{
    private final NorsaDexCallback  callback;
    private final NorsaDexSdkProxy  sdkProxy;

    SdkInitCallback(NorsaDexSdkProxy sdkProxy, NorsaDexCallback callback) {
        this.sdkProxy = sdkProxy;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object res) {
        // SdkManager is initialized before the server request is posted, and this happens whether
        // or not that request later succeeds.
        SdkManager.getInstance().initialize();

        /**
         * 服务器-SDK初始化
         */
        NorsaDexReqInit norsaDexReqInit = new NorsaDexReqInit();

        HttpResultCallback<NorsaDexRespType<List<Object>>> resultCallback = new InitResultCallback(this.sdkProxy, this.callback);

        NorsaDex.http().post(norsaDexReqInit, resultCallback);

        LogUtils.i("渠道初始化成功");
    }

    @Override
    public void onFail(int code, String msg) {
        callback.onFail(code, msg);

        LogUtils.e("渠道初始化失败, code: " + code + ", msg: " + msg);
    }
}
