package com.alritro.nest.market;

import com.alritro.nest.BaseFragment;

/**
 * These are the entry points the market module exposes, with sub-apps identified by appKey.
 */
public interface IMarketCI {

	public BaseFragment laucher();

	/**
	 * 本地删除子应用
	 * 
	 * @param appKey
	 */
	public void delApp(String appKey);

	/**
	 * 判断子应用是否已安装
	 * 
	 * @param appKey
	 * @return
	 */
	boolean isExit(String appKey);

	/**
	 * 打开子应用
	 * 
	 * @param appKey
	 * @param appName
	 */
	void openApp(String appKey, String appName);

}
