/*
 * Interface form of the network observer: a connect callback that takes the network type, and a
 * disconnect callback.
 */
package com.alritro.meap.core.util.netstate;

public interface NSMeapNetChangeObserverInterface {

	/**
	 * 网络连接状态
	 *
	 * @param type
	 */
	void onConnect(NSMeapNetWorkUtil.netType type);

	/**
	 * 当前没有网络连接
	 */
	void onDisConnect();

}
