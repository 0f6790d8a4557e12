/*
 * Compile-time switches for handling a system upgrade and for taking a WakeLock; both are off.
 */
package com.obvivex.npns.config;

public class NpnsConfig {

	/* 系统升级, 是否处理标识 */
	public static final boolean upgradeOn = false;
	/* 获取锁标识[WakeLock] */
	public static final boolean wakeLockOn = false;
}
