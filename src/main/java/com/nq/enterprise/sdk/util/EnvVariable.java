/*
 * Holds shared constants: integer status codes for passcode checks, and the folder and file paths
 * for backups and logs. All paths are built at class load under a folder named NQSDK on external
 * storage.
 */
package com.nq.enterprise.sdk.util;

import android.os.Environment;

public class EnvVariable {

	/**
	 * Passcode and service outcomes use consecutive codes from 1000 to 1005.
	 */
	public static int passcode_Avaliable = 1000;
	public static int passcode_Expire = 1001;
	public static int passcode_Wrong = 1002;
	public static int passcode_Error = 1003;
	public static int securyService_UnReachable=1004;
	public static int param_Error=1005;

	public static final String DEFAULT_SD_PATH = Environment.getExternalStorageDirectory().toString();
	/**
	 * Every path below ends in either a slash, marking a folder, or a file name, so they can be
	 * joined directly.
	 */
	public static final String DEFAULT_PATH = DEFAULT_SD_PATH + "/NQSDK/";
	public static final String BACKUP_PATH = DEFAULT_PATH + "backup/";
	public static final String RECOVER_PATH = DEFAULT_PATH + "restore/";
	public static final String BACKUP_LOCAL_PATH = DEFAULT_PATH + "local_backup/";

	public static final String LOG_DEBUG_FILE = DEFAULT_PATH + "debug.log";
	public static final String LOG_ERROR_FILE = DEFAULT_PATH + "error.log";
	public static final String LOG_CRASH_PATH = DEFAULT_PATH + "crash/";
	public static final String LOG_REGISTER_FILE = DEFAULT_PATH + "register.log";
	public static final String LOG_PUSH_FILE = DEFAULT_PATH + "push.log";
	
	
	
}
