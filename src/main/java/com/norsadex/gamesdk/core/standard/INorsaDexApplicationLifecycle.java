/*
 * Declares hooks that mirror the game Application's lifecycle events, from attaching the base
 * context and creation, through memory pressure and configuration changes, to termination.
 */
package com.norsadex.gamesdk.core.standard;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 游戏 Application 的生命周期
 */
public interface INorsaDexApplicationLifecycle {
    void onAppAttachBaseContext(Application application);

    void onAppCreate(Context context);

    void onAppTerminate();

    void onAppLowMemory();

    void onAppTrimMemory(int level);

    void onAppConfigurationChanged(Configuration newConfig);
}
