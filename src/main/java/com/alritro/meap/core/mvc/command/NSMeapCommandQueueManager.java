/*
 * Keeps one lazily created manager that owns a NSMeapCommandQueue and a cached thread pool.
 * enqueue puts a command on the queue and submits a new NSMeapCommandThread task for it.
 * getNextCommand takes commands back off the queue. clear drains pending commands and saves the
 * NSMeapSyncCommand ones through a command manager. shutdown empties the queue, stops the pool and
 * resets the flag, so initialize must run again before any further enqueue.
 */
package com.alritro.meap.core.mvc.command;

import com.alritro.meap.core.command.NSMeapCommandManager;
import com.alritro.meap.core.command.NSMeapSyncCommand;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单例模式的 Command 模式队列管理者
 * 
 */
public final class NSMeapCommandQueueManager {

    /**
     * Command 队列
     */
    private NSMeapCommandQueue queue;

    /**
     * 线程池
     */
    private ExecutorService pool;

    /**
     * 初始化标识
     */
    private boolean initialized = false;

    /**
     * 单例存放的变量
     */
    private static NSMeapCommandQueueManager instance = null;


    /**
     * <私有的构造函数> 
     */
    private NSMeapCommandQueueManager() {
        // The constructor runs initialize, so the instance returned by getInstance already has its
        // queue and pool.
        initialize();
    }

    /**
     * 获取单例的CommandQueue
     * 
     * @return CommandQueueManager
     */
    public static NSMeapCommandQueueManager getInstance() {

        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new NSMeapCommandQueueManager();
        }

        return instance;

    }

    /**
     * 初始化，必须要调用
     */
    public void initialize() {
        NSMeapLogger.i("\u51c6\u5907\u521d\u59cb\u5316\uff01");
        // While initialized, repeat calls only log. After shutdown, the next call builds a new
        // queue and pool.
        if (!initialized) {
            NSMeapLogger.i("\u6b63\u5728\u521d\u59cb\u5316\uff01");
            queue = new NSMeapCommandQueue();
            // A cached pool starts threads as needed and reuses idle ones.
            pool = Executors.newCachedThreadPool();
            NSMeapLogger.i("\u5b8c\u6210\u521d\u59cb\u5316\uff01");
            // 初始化标识
            initialized = true;
        }

        NSMeapLogger.i("\u521d\u59cb\u5316\u5b8c\u6210\uff01");
    }

    /**
     * 获取下一个要执行的 Command
     * 
     * @return ICommand
     */
    public NSMeapICommand getNextCommand() {
        NSMeapLogger.i("\u83b7\u53d6Command\uff01");
        NSMeapICommand cmd = queue.getNextCommand();
        NSMeapLogger.i("\u83b7\u53d6Command" + cmd + "\u5b8c\u6210\uff01");
        return cmd;

    }

    /**
     * 往队列中添加一条 Command
     * 
     * @param cmd
     */
    public void enqueue(NSMeapICommand cmd) {
        NSMeapLogger.i("\u6dfb\u52a0" + cmd + "\u5f00\u59cb");
        queue.enqueue(cmd);
        // 添加一个线程
        pool.execute(new NSMeapCommandThread(1));
        NSMeapLogger.i("\u6dfb\u52a0" + cmd + "\u5b8c\u6210");
    }


    /**
     * 清除队列中未执行的Command
     * @param commandManager
     */
    public void clear(NSMeapCommandManager commandManager) {

        // Commands taken off waitQueue that are not NSMeapSyncCommand are discarded without being
        // run or saved.
        while (!queue.waitQueue.isEmpty()) {
            NSMeapICommand com = queue.getNextCommand();
            if (com instanceof NSMeapSyncCommand) {
                NSMeapSyncCommand comm = (NSMeapSyncCommand) com;
                comm.save(commandManager);
            }
        }

        queue.clear();
    }

    /**
     * 关闭
     */
    public void shutdown() {
        // Does nothing unless initialized, so calling it twice is harmless.
        if (initialized) {
            // 清空队列中的数据
            queue.clear();
            // 线程池处理
            pool.shutdown();
            // 恢复初始化标识
            initialized = false;
        }
    }
}
