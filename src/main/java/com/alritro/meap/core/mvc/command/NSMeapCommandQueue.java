/*
 * Unbounded, thread-safe FIFO of commands. enqueue adds at the tail, and getNextCommand removes
 * the head without blocking.
 */
package com.alritro.meap.core.mvc.command;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 等待执行的命令队列
 */
public class NSMeapCommandQueue {

	final LinkedBlockingQueue<NSMeapICommand> waitQueue = new LinkedBlockingQueue<NSMeapICommand>();

	public void enqueue(NSMeapICommand cmd) {
		waitQueue.add(cmd);
	}

	/**
	 * 取出下一个命令，队列为空时返回null
	 */
	public NSMeapICommand getNextCommand() {
		return waitQueue.poll();
	}

	public void clear() {
		waitQueue.clear();
	}
}
