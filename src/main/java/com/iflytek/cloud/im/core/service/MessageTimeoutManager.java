/*
 * Runs one timer per message on a single daemon scheduler thread and calls back when the server
 * has not confirmed in time. The timeouts map, keyed by cMsgID, holds pending futures so a
 * confirmation can cancel one through remove. addTimeout starts the scheduler lazily, so it also
 * works after stop. A timer that fires removes its own entry before calling back.
 */
package com.iflytek.cloud.im.core.service;

import com.iflytek.cloud.im.entity.msg.MessageContent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 消息确认超时，按cMsgID管理
 */
public class MessageTimeoutManager {

    public interface TimeoutCallback {
        void onTimeout(MessageContent content);
    }

    /**
     * A ConcurrentHashMap is used because the scheduler thread removes entries while other threads
     * add and cancel them.
     */
    private final Map<String, ScheduledFuture<?>> timeouts = new ConcurrentHashMap<>();
    private ScheduledExecutorService scheduler;

    public synchronized void start() {
        // Calling start again while the scheduler is running keeps the existing one.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "im-timeout");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    /**
     * 取消所有超时
     */
    public synchronized void stop() {
        if (scheduler != null) {
            // shutdownNow drops pending timers without running their callbacks.
            scheduler.shutdownNow();
            scheduler = null;
        }
        timeouts.clear();
    }

    public synchronized void addTimeout(final MessageContent content, long ms, final TimeoutCallback callback) {
        start();
        final String id = content.getCMsgID();
        // Cancels any earlier timer for the same cMsgID, so rescheduling a message replaces its
        // timer instead of adding a second one.
        remove(content);
        timeouts.put(id, scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // Removing first means a later remove() for this id finds nothing to cancel.
                timeouts.remove(id);
                callback.onTimeout(content);
            }
        }, ms, TimeUnit.MILLISECONDS));
    }

    public void remove(MessageContent content) {
        ScheduledFuture<?> f = timeouts.remove(content.getCMsgID());
        if (f != null) {
            // cancel(false) leaves a callback that is already running alone and only stops one
            // that has not started.
            f.cancel(false);
        }
    }
}
