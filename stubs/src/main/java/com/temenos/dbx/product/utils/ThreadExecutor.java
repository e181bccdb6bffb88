// Stand-in for the banking platform's library (not served by any registry): runs tasks in the background.
package com.temenos.dbx.product.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadExecutor {

	private static final ThreadExecutor EXECUTOR = new ThreadExecutor();

	private final ExecutorService pool = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		return thread;
	});
	private final List<Future<?>> started = Collections.synchronizedList(new ArrayList<>());

	public static ThreadExecutor getExecutor() {
		return EXECUTOR;
	}

	public <T> Future<T> execute(Callable<T> task) throws InterruptedException {
		Future<T> future = pool.submit(task);
		started.add(future);
		return future;
	}

	/** Waits for every task started so far; the host calls it before it moves on. */
	public void awaitAll() throws InterruptedException, ExecutionException {
		List<Future<?>> running;
		synchronized (started) {
			running = new ArrayList<>(started);
			started.clear();
		}
		for (Future<?> future : running) {
			future.get();
		}
	}
}
