/*
 * Declares the channel module that the SDK proxies its calls to. It covers initialization against
 * an Activity, login that yields platform user info, role reporting, exit, and game-center and
 * floating-view display. Three boolean methods cover the agreement, permission and age-tip steps.
 * sdkCallFunction forwards a tagged call with a map of arguments and gets a String result back.
 */
package com.norsadex.gamesdk.core.standard;

import android.app.Activity;

import com.norsadex.gamesdk.core.open.entity.NorsaDexPayInfo;
import com.norsadex.gamesdk.core.open.entity.NorsaDexRoleInfo;
import com.norsadex.gamesdk.core.open.listener.NorsaDexCallback;
import com.norsadex.gamesdk.core.open.listener.NorsaDexExitCallback;
import com.norsadex.gamesdk.core.open.listener.NorsaDexLoginCallback;
import com.norsadex.gamesdk.core.platform.entity.NorsaDexPlatOrderInfo;
import com.norsadex.gamesdk.core.platform.entity.NorsaDexPlatUserInfo;

import java.util.Map;

/**
 * 渠道模块接口，由 SDK 代理调用
 */
public interface INorsaDexPlatform {
    void sdkInit(Activity activity, NorsaDexCallback<String> callback);

    void sdkLogin(NorsaDexLoginCallback<NorsaDexPlatUserInfo> callback);

    void sdkLogout();

    boolean sdkShowAgreement();

    boolean sdkRequestPermission();

    boolean sdkShowAgeTip();

    void sdkReportRoleInfo(NorsaDexRoleInfo roleInfo);

    /**
     * Unlike INorsaDexSdk.sdkPay, this takes a platform order alongside the game's pay info and
     * reports a String result.
     */
    void sdkPay(NorsaDexPayInfo payInfo, NorsaDexPlatOrderInfo orderInfo, NorsaDexCallback<String> callback);

    void sdkExitGame(NorsaDexExitCallback callback);

    void sdkShowGameCenter();

    String sdkVersion();

    void sdkShowFloat();

    void sdkHideFloat();

    void sdkCallFunction(int tag, Map<String, Object> map, NorsaDexCallback<String> callback);
}
