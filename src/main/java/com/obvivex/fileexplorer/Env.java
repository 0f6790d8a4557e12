/*
 * Holds app-wide constants and picks one storage root when the class loads: external storage if it
 * is mounted, otherwise the device data directory.
 */
package com.obvivex.fileexplorer;

import android.os.Environment;

import java.io.File;

public class Env {
	public static final String ANDROID_PAD_TYPE = "01";
	public static final String LOGIN_SP = "login";

	public static final int PAGESIZE = 10;

	public static String VALIDATOR_CONFIG_NAME = "validators/validators.xml";

	// 数据库版本号
	public static int DATABASE_VERSION_NUMBER = 1;

	// 存储卡路径
	public static String SD_SOTRAGE_DIRECTORY = null;
	public static String DEFAULT_STORAGE_DIRECTORY = null;
	public static String MEMORY_STORAGE_DIRECTORY = null;

	static {
		// Only one of the SD and memory paths gets set and the other stays null, so
		// DEFAULT_STORAGE_DIRECTORY is the one path always set.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The trailing separator lets callers append file names directly.
			SD_SOTRAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
			DEFAULT_STORAGE_DIRECTORY = SD_SOTRAGE_DIRECTORY;
		} else {
			MEMORY_STORAGE_DIRECTORY = Environment.getDataDirectory().getAbsolutePath() + File.separator;
			DEFAULT_STORAGE_DIRECTORY = MEMORY_STORAGE_DIRECTORY;
		}

		DEFAULT_STORAGE_DIRECTORY += "";
	}
}
