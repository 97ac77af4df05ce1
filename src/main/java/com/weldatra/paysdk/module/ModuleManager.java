/*
 * Eagerly built singleton whose module query ignores its argument. DEFAULT_MODULE is only a
 * constant, and init accepts a Context without using it.
 */
package com.weldatra.paysdk.module;

import android.content.Context;

/**
 * 可选功能模块。本 SDK 不带任何可选模块：isEnabled 总是 false，init 没有要初始化的东西。
 */
public class ModuleManager {

    public static final String DEFAULT_MODULE = "default";

    private static final ModuleManager INSTANCE = new ModuleManager();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(String module) {
        return false;
    }

    public void init(Context context) {
    }
}
