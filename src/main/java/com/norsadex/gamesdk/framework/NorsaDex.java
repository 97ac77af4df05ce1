/*
 * Static holder for the Application passed to init and for one HttpManager created when the class
 * loads. app() returns null until init runs, and the latest init call wins.
 */
package com.norsadex.gamesdk.framework;

import android.app.Application;

import com.norsadex.gamesdk.framework.http.HttpManager;

/**
 * 框架入口：init 须在使用 SDK 之前以游戏的 Application 调用
 */
public final class NorsaDex {
    private static Application app;
    private static final HttpManager httpManager = new HttpManager();

    private NorsaDex() {
    }

    public static void init(Application application) {
        app = application;
    }

    public static Application app() {
        return app;
    }

    public static HttpManager http() {
        return httpManager;
    }
}
