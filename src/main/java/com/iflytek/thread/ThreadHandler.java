/*
 * Base Handler whose looper belongs to a HandlerThread looked up by the config's id, so handlers
 * built with the same id share one live thread, at background priority by default. Subclasses get
 * every message through onMessage.
 */
package com.iflytek.thread;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.iflytek.thread.config.ThreadConfig;

public abstract class ThreadHandler extends Handler
{
    public ThreadHandler(ThreadConfig config)
    {
        super(AsyncExecutor.getHandlerThread(config.getId(), config.getName(), Process.THREAD_PRIORITY_BACKGROUND)
                .getLooper());
    }

    public ThreadHandler(ThreadConfig config, int priority)
    {
        super(AsyncExecutor.getHandlerThread(config.getId(), config.getName(), priority).getLooper());
    }

    @Override
    public void handleMessage(Message msg)
    {
        onMessage(msg);
    }
    
    protected abstract void onMessage(Message msg);
}
