/*
 * A process-wide singleton holds the Context passed to init. It also holds one lazily started
 * HandlerThread whose Looper callers borrow for background work. Releasing the thread quits it,
 * and the next getBackLooper or initHandlerThread starts a fresh one.
 */
package com.lib.commonlib;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 公共库入口：保存应用 Context，并管理一个共享的后台线程
 */
public class CommonLib {

    private static final CommonLib instance = new CommonLib();

    private volatile Context context;

    private HandlerThread backThread;

    private CommonLib() {
    }

    public static CommonLib getInstance() {
        return instance;
    }

    /**
     * 须在任何读取 Context 的调用之前执行（QuadaTraLib.init）
     */
    public void init(Context context) {
        // Prefers the application context so that holding it for the life of the process does not
        // keep the caller's component alive. Falls back to the given context when
        // getApplicationContext returns null.
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 后台线程已在运行时什么也不做
     */
    public synchronized void initHandlerThread() {
        if (backThread == null || !backThread.isAlive()) {
            backThread = new HandlerThread("CommonLib back");
            backThread.start();
        }
    }

    public synchronized Looper getBackLooper() {
        // Restarts the thread if it was released or has died, so the Looper returned always
        // belongs to a started thread.
        initHandlerThread();
        return backThread.getLooper();
    }

    /**
     * quitSafely：释放前已投递的任务（如断开连接）仍会执行；之后 initHandlerThread 会新建线程
     */
    public synchronized void releaseHandlerThread() {
        if (backThread != null) {
            // The field is nulled right after quitting, so a later call cannot hand out the Looper
            // of a thread that is shutting down.
            backThread.quitSafely();
            backThread = null;
        }
    }
}
