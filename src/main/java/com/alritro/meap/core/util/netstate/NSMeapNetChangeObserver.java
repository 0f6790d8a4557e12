/*
 * Base observer with empty callbacks, so subclasses override only the network events they need.
 */
package com.alritro.meap.core.util.netstate;

public class NSMeapNetChangeObserver {
	/**
	 * 网络连接状态
	 *
	 * @param type
	 */
	public void onConnect(NSMeapNetWorkUtil.netType type) {
	}


	/**
	 * 当前没有网络连接
	 */
	public void onDisConnect() {

	}
}
