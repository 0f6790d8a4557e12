/*
 * Holds one mutable global flag that any code can read or change to switch logging.
 */
package com.alritro.meap.core.util.log;

public class NSMeapLoggerConfig {

	/**
	 * 日志开关，TRUE表示打开，FALSE表示关闭
	 */
	public static boolean DEBUG = true;
}
