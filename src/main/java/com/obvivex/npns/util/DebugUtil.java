package com.obvivex.npns.util;

/**
 * 调试模式 Debug mode 
 */
public class DebugUtil {
	/**
	 * Get debug mode
	 */
	public static boolean isDebugModel(){
		return false;
	}
}
