/*
 * Runs doInBackground on a shared pool and hands its result to onPostExecute on the main thread.
 * onPreExecute runs synchronously inside execute on the caller's thread. There is no cancellation
 * or progress reporting, so Progress is only a type parameter.
 */
package com.alritro.meap.core.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步任务：doInBackground 在共享线程池中并行执行，onPreExecute 在调用线程、onPostExecute 在主线程执行
 */
public abstract class AsyncTask<Params, Progress, Result> {

	/**
	 * A cached pool creates threads as needed, so many tasks run in parallel instead of queueing
	 * one after another.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		onPreExecute();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				MAIN_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
					}
				});
			}
		});
		return this;
	}
}
