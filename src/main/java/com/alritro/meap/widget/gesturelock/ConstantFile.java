/*
 * Holds the preferences file name and keys for the saved gesture pattern and its first-run flag.
 */
package com.alritro.meap.widget.gesturelock;

/**
 * 常量类
 */
public class ConstantFile {
	public static class MySP{
		public static final String SP_GESTURE = "sp_gesture";	// SharedPreferences 存储手势
		public static final String KEY_SP_GESTURE_VALUE = "value";
		public static final String KEY_SP_GESTURE_ISFIRST = "isFirst";
	}
	
}
