/*
 * Runnable that takes up to count commands from the shared queue manager and posts each one that
 * is not terminated to the main looper for execution.
 */
package com.alritro.meap.core.mvc.command;

import android.os.Handler;
import android.os.Looper;

import com.alritro.meap.core.util.NSMeapLogger;

/**
 * 执行线程：从命令队列取出命令，每次至多 count 个，交主线程执行(命令会创建 Handler、发通知、更新界面)
 */
public class NSMeapCommandThread implements Runnable {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final int count;

	public NSMeapCommandThread(int count) {
		this.count = count;
	}

	@Override
	public void run() {
		for (int i = 0; i < count; i++) {
			NSMeapICommand cmd = NSMeapCommandQueueManager.getInstance().getNextCommand();
			// An empty queue ends this batch early; commands beyond count stay queued for a later
			// run.
			if (cmd == null) {
				return;
			}
			// A terminated command is dropped: it has already been removed from the queue and is
			// never executed.
			if (!cmd.isTerminated()) {
				final NSMeapICommand command = cmd;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Exceptions are logged so that one failing command does not disturb
							// the other posted commands.
							command.execute();
						} catch (Exception e) {
							NSMeapLogger.e("命令执行出错: " + e);
						}
					}
				});
			}
		}
	}
}
