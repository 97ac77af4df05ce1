/*
 * Both this singleton and its SDK proxy are created when the class loads, so getSdk returns the
 * same object on every call.
 */
package com.norsadex.gamesdk.core.open;

import com.norsadex.gamesdk.core.handler.proxy.NorsaDexSdkProxy;
import com.norsadex.gamesdk.core.module.ModuleManager;
import com.norsadex.gamesdk.core.standard.INorsaDexActivityLifecycle;
import com.norsadex.gamesdk.core.standard.INorsaDexSdk;

/**
 * 游戏使用 SDK 的入口。getSdk 返回进程内唯一的 SDK 代理，getActivityLifecycle 返回代理所用的同一个渠道模块。
 */
public final class NorsaDexSdk {
    private static final NorsaDexSdk instance = new NorsaDexSdk();

    private final INorsaDexSdk sdk = new NorsaDexSdkProxy();

    private NorsaDexSdk() {
    }

    public static NorsaDexSdk getInstance() {
        return instance;
    }

    public INorsaDexSdk getSdk() {
        return sdk;
    }

    public INorsaDexActivityLifecycle getActivityLifecycle() {
        // Resolved through ModuleManager on each call; the result is always the single module that
        // ModuleManager holds.
        return ModuleManager.getInstance().getPlatformSdk();
    }
}
