/*
 * Fixed-size executor whose threads are daemons named name-1, name-2 and so on, so they never keep
 * the JVM alive on their own.
 */
package com.norvevo.method;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 固定大小的后台线程池
 */
public class ThreadPool {

	private final ExecutorService executor;

	public ThreadPool(int size, String name) {
		// Per-pool counter, so each pool numbers its threads from 1.
		AtomicInteger count = new AtomicInteger();
		executor = Executors.newFixedThreadPool(size, r -> {
			Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		});
	}

	public void execute(Runnable runnable) {
		// When all threads are busy, the task waits in the executor's unbounded queue.
		executor.execute(runnable);
	}
}
