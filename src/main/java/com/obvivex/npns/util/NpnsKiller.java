/*
 * Declares a nested static MLog class holding a private size constant and an empty getLog method.
 */
package com.obvivex.npns.util;

public class NpnsKiller {
    
	/**
	 * 日志的基类
	 * */
	public static class MLog { 
	    
		/** 分割文件大小*/
		private static final long HPNS_SYS_LOG_MAX_FILE_SIZE = 1*1024*1024;

		public static void getLog() {
		}
	}
}
