/*
 * Runs offline-queue tasks on one static cached thread pool reached through a singleton. execute
 * passes each task straight to the pool.
 */
package com.alritro.meap.core.net.sync.task;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 离线队列共用的线程池；blockingQueue 记录正在执行的任务
 */
public class NSMeapDefaultThreadPool {

	/**
	 * Bounded queue with capacity 15, package-private and shared by all callers in this package.
	 */
	static ArrayBlockingQueue<Runnable> blockingQueue = new ArrayBlockingQueue<Runnable>(15);

	/**
	 * A cached pool makes a new thread whenever no idle thread is free and reuses idle ones, so
	 * the number of threads running at once has no upper limit.
	 */
	static ExecutorService pool = Executors.newCachedThreadPool();

	private static final NSMeapDefaultThreadPool INSTANCE = new NSMeapDefaultThreadPool();

	public static NSMeapDefaultThreadPool getInstance() {
		return INSTANCE;
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
