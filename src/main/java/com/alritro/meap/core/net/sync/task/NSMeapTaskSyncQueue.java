/*
 * Moves tasks from the static wait list into NSMeapDefaultThreadPool, with at most ThreadMaxNum
 * (3) tasks running at once; running tasks are tracked in NSMeapDefaultThreadPool.blockingQueue.
 * run dispatches while there are waiting tasks and free slots, and drops cancelled tasks after
 * releasing their singleton names. Each dispatched task gets this queue as its system finish
 * listener, and OnSystemFinish frees the slot and calls run again. Locks are always taken in the
 * order tasks_wait, then blockingQueue.
 */
package com.alritro.meap.core.net.sync.task;

import com.alritro.meap.core.util.NSMeapLogger;

import java.util.LinkedList;

public class NSMeapTaskSyncQueue implements Runnable,
		AbstractNSMeapTask.OnSystemFinishListen {

	static LinkedList<AbstractNSMeapTask> tasks_wait = new LinkedList<AbstractNSMeapTask>();
	/**
	 * 线程最大执行数
	 */
	static int ThreadMaxNum = 3;

	private final NSMeapTaskSyncQueue runnable = this;

	/**
	 * For example, 2 running and 1 waiting gives true; 3 running gives false whatever is waiting.
	 */
	public static boolean taskRun() {
		synchronized (tasks_wait) {
			synchronized (NSMeapDefaultThreadPool.blockingQueue) {
				if (!tasks_wait.isEmpty()
						&& NSMeapDefaultThreadPool.blockingQueue.size() < ThreadMaxNum) {
					return true;
				} else {
					return false;
				}
			}
		}

	}

	@Override
	public void run() {
		while (taskRun()) {
			AbstractNSMeapTask task = null;
			synchronized (tasks_wait) {
				// Checked again under the lock, because another thread may have taken the last
				// slot or task since the loop's check.
				if (!taskRun())
					break;
				task = tasks_wait.poll();
				// A cancelled task is dropped without using a slot, and its singleton name is
				// released.
				if (task == null || task.status == AbstractNSMeapTask.WITHOUT) {
					if (task != null) {
						NSMeapLogger.d("任务取消 编号" + task.getTaskID());
						if (task.getSingletonName() != null)
							AbstractNSMeapTask.getNameTask().remove(
									task.getSingletonName());
					}
					continue;
				}
				synchronized (NSMeapDefaultThreadPool.blockingQueue) {
					NSMeapDefaultThreadPool.blockingQueue.add(task);
				}
				NSMeapLogger.d("正在执行任务数"
						+ NSMeapDefaultThreadPool.blockingQueue.size() + "/上限"
						+ ThreadMaxNum);
				task.setOnSystemFinishListen(runnable);
			}
			// Runs outside the tasks_wait lock, so other threads can keep enqueuing while the pool
			// starts the task.
			NSMeapDefaultThreadPool.pool.execute(task);
		}
	}

	@Override
	public Boolean OnSystemFinish(int taskID, Object result, AbstractNSMeapTask t) {
		synchronized (NSMeapDefaultThreadPool.blockingQueue) {
			NSMeapDefaultThreadPool.blockingQueue.remove(t);
			NSMeapLogger.d("执行队列中移除任务taskid=" + t.taskID);
			NSMeapLogger.d("正在执行任务数"
					+ NSMeapDefaultThreadPool.blockingQueue.size() + "/上限"
					+ ThreadMaxNum);
			if (t.getSingletonName() != null)
				AbstractNSMeapTask.getNameTask().remove(
						t.getSingletonName());
		}
		// Runs on the finishing task's thread after the blockingQueue lock is released, filling
		// the freed slot from the wait list.
		runnable.run();
		// The task is cleared only after dispatch, so its listeners and request are gone once it
		// finishes.
		t.cacheClear();
		return true;
	}
}
