/*
 * Checks where work runs: AsyncExecutor, through both overloads, and the CPU pool must run tasks
 * on threads whose names share a fixed prefix, and a ThreadHandler must handle messages on a
 * thread named by its ThreadConfig. Thread names come back through a blocking queue, with each
 * wait lasting up to five seconds.
 */
package com.iflytek.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.iflytek.thread.config.ThreadConfig;
import com.iflytek.thread.pool.ThreadPools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadTest {

    @Test
    public void workRunsOnPoolAndHandlerThreads() throws Exception {
        BlockingQueue<String> threads = new ArrayBlockingQueue<>(8);
        // The queue holds 8, room for the three pool tasks and the handler message.
        Runnable record = () -> threads.add(Thread.currentThread().getName());
        AsyncExecutor.execute(record);
        AsyncExecutor.execute(record, true);
        ThreadPools.getCpuExecutor().execute(record);
        // Arrival order is not checked, only that all three ran on prefixed threads.
        for (int i = 0; i < 3; i++) {
            assertTrue(threads.poll(5, TimeUnit.SECONDS).startsWith("iFlyIME #"));
        }

        // 42 is the config id and storage-worker names the handler's thread, so message 7 comes
        // back as storage-worker:7.
        ThreadConfig config = new ThreadConfig(42, "storage-worker");
        ThreadHandler handler = new ThreadHandler(config) {
            @Override
            protected void onMessage(Message msg) {
                threads.add(Thread.currentThread().getName() + ":" + msg.what);
            }
        };
        handler.sendEmptyMessage(7);
        assertEquals("storage-worker:7", threads.poll(5, TimeUnit.SECONDS));
        // configs with the same id share one looper thread
        assertEquals(handler.getLooper(), new ThreadHandler(new ThreadConfig(42, "other")) {
            @Override
            protected void onMessage(Message msg) {
            }
        }.getLooper());
    }
}
