/*
 * Eager singleton. The channel module is created once when the class loads, and every
 * getPlatformSdk call returns that same object, so its state is shared.
 */
package com.norsadex.gamesdk.core.module;

import com.norsadex.gamesdk.core.channel.NorsaDexPlatformModuleImpl;

/**
 * 持有唯一的渠道模块。SDK 代理和 Activity 生命周期转发使用同一个实例。
 */
public final class ModuleManager {
    private static final ModuleManager instance = new ModuleManager();

    private final NorsaDexBaseModule platformSdk = new NorsaDexPlatformModuleImpl();

    private ModuleManager() {
    }

    public static ModuleManager getInstance() {
        return instance;
    }

    public NorsaDexBaseModule getPlatformSdk() {
        return platformSdk;
    }
}
