/*
 * Lazily creates shared executors and a table of HandlerThreads keyed by id, with each getter
 * synchronized on the class. The CPU pool is bounded; work it rejects runs on a single-thread
 * executor, and all pool threads come from one numbered factory.
 */
package com.iflytek.thread.pool;

import android.os.HandlerThread;
import android.util.SparseArray;

import com.iflytek.util.log.Logging;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools
{
	private static SparseArray<HandlerThread> handlerThreads; // 线程表

	public static HandlerThread getHandlerThread(int id, String name, int priority)
	{
		return obtainHandlerThread(id, name, priority);
	}

	private static Executor cpuExecutor; // CPU执行者
	private static Executor cachedExecutor; // 缓存执行者
	private static Executor singleExecutor;// 单线程执行者

	private static final ThreadFactory threadFactory = new ThreadFactory()
	{
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		public Thread newThread(Runnable r)
		{
			// The counter is shared by every pool using this factory, so the numbers run across
			// pools.
			return new Thread(r, "iFlyIME #" + threadNumber.getAndIncrement());
		}
	};

	private static final RejectedExecutionHandler rejectedHandler = new RejectedExecutionHandler()
	{
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
		{
			if(Logging.isDebugLogging())
			{
				Logging.w("ThreadPool", "rejectedExecution, execute in cached executor");
			}

			getSingleExecutor().execute(r);
		}
	};

	public synchronized static Executor getCpuExecutor()
	{
		if(cpuExecutor == null)
		{
			int processors = Runtime.getRuntime().availableProcessors();
			// Core threads are the core count capped at 4. For example, 8 cores gives 4 core
			// threads, 8 at most and 16 queued tasks, with idle extra threads ending after 5 s.
			processors = Math.min(processors, 4);

			cpuExecutor =
					new ThreadPoolExecutor(processors, 8, 5, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(16),
							threadFactory, rejectedHandler);
		}

		return cpuExecutor;
	}

	private static synchronized HandlerThread obtainHandlerThread(int id, String name, int priority)
	{
		if(handlerThreads == null)
		{
			handlerThreads = new SparseArray<HandlerThread>();
		}

		HandlerThread thread = handlerThreads.get(id);
		// A dead thread under the id is replaced. Name and priority apply only when a thread is
		// created, so a later call reuses the live thread as it is.
		if(thread == null || !thread.isAlive())
		{
			thread = new HandlerThread(name, priority);
			thread.start();
			handlerThreads.put(id, thread);
		}

		return thread;
	}

	public synchronized static Executor getCachedExecutor()
	{
		if(cachedExecutor == null)
		{
			// No core threads and a SynchronousQueue: each task goes to an idle thread or a new
			// one, and idle threads end after 10 s.
			cachedExecutor =
					new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
							threadFactory);
		}

		return cachedExecutor;
	}

	private synchronized static Executor getSingleExecutor()
	{
		if(singleExecutor == null)
		{
			singleExecutor = Executors.newSingleThreadExecutor(threadFactory);
		}

		return singleExecutor;
	}
}
