/*
 * Declares the SDK surface that the game calls. It parallels INorsaDexPlatform, but login yields
 * NorsaDexUserInfo rather than the platform user info, and pay takes only the game's pay info and
 * reports through a Void-result callback.
 */
package com.norsadex.gamesdk.core.standard;

import android.app.Activity;

import com.norsadex.gamesdk.core.open.entity.NorsaDexPayInfo;
import com.norsadex.gamesdk.core.open.entity.NorsaDexRoleInfo;
import com.norsadex.gamesdk.core.open.entity.NorsaDexUserInfo;
import com.norsadex.gamesdk.core.open.listener.NorsaDexCallback;
import com.norsadex.gamesdk.core.open.listener.NorsaDexExitCallback;
import com.norsadex.gamesdk.core.open.listener.NorsaDexLoginCallback;

/**
 * 游戏调用的 SDK 接口
 */
public interface INorsaDexSdk {
    void sdkInit(Activity activity, NorsaDexCallback<String> callback);

    void sdkLogin(NorsaDexLoginCallback<NorsaDexUserInfo> callback);

    void sdkLogout();

    void sdkExitGame(NorsaDexExitCallback callback);

    void sdkShowGameCenter();

    void sdkPay(NorsaDexPayInfo payInfo, NorsaDexCallback<Void> callback);

    void sdkReportRoleInfo(NorsaDexRoleInfo roleInfo);

    String sdkVersion();
}
