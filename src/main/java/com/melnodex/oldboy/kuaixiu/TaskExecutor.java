/*
 * Runs submitted Runnables on one process-wide cached thread pool, which creates threads on demand
 * and reuses idle ones.
 */
package com.melnodex.oldboy.kuaixiu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {

	private static ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable r) {
		executor.execute(r);
	}

	public static void shutdown() {
		if (executor != null)
			executor.shutdown();
	}
}
