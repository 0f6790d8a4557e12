/*
 * Integer codes for the network, upload and download HTTP states.
 */
package com.alritro.meap.core.net.sync;

public class NSMeapHttpType {

	/**
	 * 网络状态
	 */
	public final static int HTTPTYPE_NET = 0;
	/**
	 * 上传状态
	 */
	public final static int HTTPTYPE_UP = 1;
	/**
	 * 下载状态
	 */
	public final static int HTTPTYPE_DOWN = 2;
}
