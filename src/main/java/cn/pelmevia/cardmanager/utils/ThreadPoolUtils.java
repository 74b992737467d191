/*
 * Runs tasks on one shared cached thread pool, which creates threads as needed and reuses idle
 * ones.
 */
package cn.pelmevia.cardmanager.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadPoolUtils {

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
