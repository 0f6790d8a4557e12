/*
 * Maps instruction codes to command classes through one shared factory that is created on first
 * use. The first newInstace call builds the factory, and its constructor fills a static map from
 * the loader's command map. After that, getListCode and buildNSMeapCommand only read that map.
 * Once the instance exists, the context passed to later calls is not used.
 */
package com.alritro.meap.core.command;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 命令调度工厂
 */
public class NSMeapSyncCommandFactory {

	private static NSMeapSyncCommandFactory mNSMeapSycnCommandFatory; // 命令调度工厂单例
	/**
	 * Static and filled only by the constructor, so its entries are shared by every caller of the
	 * single instance; looking up a code that was never registered gives null.
	 */
	private static Map<Integer, Class<? extends NSMeapSyncCommand>> map = new HashMap<Integer, Class<? extends NSMeapSyncCommand>>(); // 命令调度线程映射表
	private static final Object syncLock = new Object(); // 同步锁定
	private Context context; // 上下文

	// 构造函数
	private NSMeapSyncCommandFactory(Context context) {
		this.context = context;
		initCommand();
	}

	/**
	 * 获取NSMeapSyncCommandFactory实例
	 *
	 * @return NSMeapSyncCommandFactory
	 */
	public static NSMeapSyncCommandFactory newInstace(Context context) {
		// The outer check skips locking once the instance exists, and the inner check stops two
		// threads that both saw null from each building an instance.
		if (null == mNSMeapSycnCommandFatory) {
			synchronized (syncLock) {
				if (null == mNSMeapSycnCommandFatory) {
					mNSMeapSycnCommandFatory = new NSMeapSyncCommandFactory(
							context);
				}
			}
		}
		return mNSMeapSycnCommandFatory;
	}

	/**
	 * 初始化命令调度线程映射表
	 */
	private void initCommand() {
		// If the loader throws ClassNotFoundException, the trace is printed and putAll never runs,
		// so the map stays as it was and the factory still gets built.
		try {
			map.putAll(NSMeapLoadCommand.getIntance(context).getLoadCommandMap());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所支持的命令调度线程对应的指令序列
	 *
	 * @return Set
	 */
	public Set<Integer> getListCode() {
		return map.keySet();
	}

	/**
	 * 根据指令编号获取命令类
	 *
	 * @param code
	 *            指令编号
	 * @return 命令类，未注册时为null
	 */
	public Class<? extends NSMeapSyncCommand> buildNSMeapCommand(int code) {
		return map.get(code);
	}
}
