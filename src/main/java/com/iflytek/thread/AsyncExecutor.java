/*
 * Static front to ThreadPools. execute without a flag runs on the bounded CPU pool, cached true
 * selects the unbounded cached pool, and handler threads are fetched or recreated by id.
 */
package com.iflytek.thread;

import android.os.HandlerThread;

import com.iflytek.thread.pool.ThreadPools;

import java.util.concurrent.Executor;

/**
 * 异步任务执行器
 */
public class AsyncExecutor
{
	public static HandlerThread getHandlerThread(int id, String name, int priority)
	{
		return ThreadPools.getHandlerThread(id, name, priority);
	}

	public static Executor getExecutor(boolean cached)
	{
		return cached ? ThreadPools.getCachedExecutor() : ThreadPools.getCpuExecutor();
	}

	public static void execute(Runnable runnable)
	{
		run(runnable, false);
	}
	
	public static void execute(Runnable runnable, boolean cached)
	{
		run(runnable, cached);
	}

	private static void run(Runnable runnable, boolean cached)
	{
		getExecutor(cached).execute(runnable);
	}
}
