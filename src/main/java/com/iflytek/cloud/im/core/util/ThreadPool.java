/*
 * Provides one shared cached pool of daemon threads for IM background work.
 */
package com.iflytek.cloud.im.core.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * IM后台线程池（守护线程）
 */
public class ThreadPool {
    /**
     * A cached pool creates threads on demand and reuses idle ones, and daemon threads do not keep
     * the JVM alive.
     */
    public static final Executor executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "im-pool");
            t.setDaemon(true);
            return t;
        }
    });
}
