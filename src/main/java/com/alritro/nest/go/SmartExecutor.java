/*
 * Limits how many tasks run at once on top of one shared cached thread pool. Up to coreSize tasks
 * run together, later ones wait in a bounded first-in-first-out queue, and a full queue drops its
 * oldest waiting task. Each started task ends by calling scheduleNext, which frees its slot and
 * starts the next waiting task. All reads and writes of the two lists happen under the instance
 * lock.
 */
package com.alritro.nest.go;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务调度器: 最多同时执行 coreSize 个任务, 其余任务进入容量为 queueSize 的等待队列(先来先执行),
 * 队列满时丢弃队列中最老的任务. Thread 类型的任务以自身线程启动.
 */
public class SmartExecutor implements Executor {

    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    private final int coreSize;
    private final int queueSize;

    private final LinkedList<Runnable> runningList = new LinkedList<Runnable>();
    private final LinkedList<Runnable> waitingList = new LinkedList<Runnable>();

    public SmartExecutor(int coreSize, int queueSize) {
        // Both limits are raised to at least 1, so new SmartExecutor(0, 0) runs one task and keeps
        // one waiting.
        this.coreSize = Math.max(1, coreSize);
        this.queueSize = Math.max(1, queueSize);
    }

    @Override
    public synchronized void execute(Runnable command) {
        if (command == null) {
            return;
        }
        if (runningList.size() < coreSize) {
            runningList.add(command);
            start(command);
            return;
        }
        if (waitingList.size() >= queueSize) {
            // With queueSize 2 and waiting [A, B], executing C drops A and leaves [B, C]; a
            // dropped task never runs and gets no notice.
            waitingList.pollFirst();
        }
        waitingList.addLast(command);
    }

    /**
     * 取消尚在等待队列中的任务
     *
     * @return 任务在队列中并已移除时返回 true
     */
    public synchronized boolean cancelWaitingTask(Runnable command) {
        return waitingList.remove(command);
    }

    private void start(final Runnable command) {
        if (command instanceof Thread) {
            // 线程任务在自身线程中执行, 调用方可由 isAlive() 得知任务仍在进行
            final Thread thread = (Thread) command;
            thread.start();
            // A pooled thread joins the started Thread, so the slot is freed only when that thread
            // ends, not when start returns.
            THREAD_POOL.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } finally {
                        // Runs in finally, so a task that throws or is interrupted still frees its
                        // slot; without this the executor would stall once coreSize tasks had
                        // failed.
                        scheduleNext(command);
                    }
                }
            });
            return;
        }
        THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    scheduleNext(command);
                }
            }
        });
    }

    private synchronized void scheduleNext(Runnable finished) {
        runningList.remove(finished);
        // Frees the slot first, then starts at most one waiting task, which keeps the running
        // count at or below coreSize.
        if (waitingList.isEmpty() || runningList.size() >= coreSize) {
            return;
        }
        Runnable next = waitingList.pollFirst();
        runningList.add(next);
        start(next);
    }
}
