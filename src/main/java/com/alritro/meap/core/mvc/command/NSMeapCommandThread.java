package com.alritro.meap.core.mvc.command;

import com.alritro.meap.core.util.NSMeapLogger;

/**
 * 执行线程：从命令队列取出并执行命令，每次至多 count 个
 */
public class NSMeapCommandThread implements Runnable {

	private final int count;

	public NSMeapCommandThread(int count) {
		this.count = count;
	}

	@Override
	public void run() {
		for (int i = 0; i < count; i++) {
			NSMeapICommand cmd = NSMeapCommandQueueManager.getInstance().getNextCommand();
			if (cmd == null) {
				return;
			}
			if (!cmd.isTerminated()) {
				try {
					cmd.execute();
				} catch (Exception e) {
					NSMeapLogger.e("命令执行出错: " + e);
				}
			}
		}
	}
}
