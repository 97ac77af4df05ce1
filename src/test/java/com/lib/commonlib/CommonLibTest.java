/*
 * Checks CommonLib's background handler thread. Work already queued when releaseHandlerThread is
 * called must still run, and a later initHandlerThread must start a new looper that accepts work.
 * The first task blocks on a latch, so the second task is still waiting in the queue at the moment
 * of release.
 */
package com.lib.commonlib;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonLibTest {

    @Test
    public void backThreadRunsWorkPostedBeforeRelease() throws Exception {
        CommonLib lib = CommonLib.getInstance();
        lib.initHandlerThread();
        Looper first = lib.getBackLooper();
        CountDownLatch gate = new CountDownLatch(1);
        // Reaches zero only if both posted tasks run; the await below bounds the wait at 5 s.
        CountDownLatch ran = new CountDownLatch(2);
        Handler handler = new Handler(first);
        handler.post(() -> {
            ran.countDown();
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        handler.post(ran::countDown); // still queued when the thread is released
        lib.releaseHandlerThread();
        gate.countDown();
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        lib.initHandlerThread();
        // A different looper shows that initHandlerThread after a release starts a new thread
        // rather than reusing the old one.
        assertNotSame(first, lib.getBackLooper());
        CountDownLatch again = new CountDownLatch(1);
        new Handler(lib.getBackLooper()).post(again::countDown);
        assertTrue(again.await(5, TimeUnit.SECONDS));
        lib.releaseHandlerThread();
    }
}
