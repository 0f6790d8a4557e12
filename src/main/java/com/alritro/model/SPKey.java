/*
 * Gathers SharedPreferences key names and wraps one preferences file, named by FILENAME, in the
 * UserSP singleton that stores server address values.
 */
package com.alritro.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 关于SP保存的信息
 * 
 */
public class SPKey {

	/** 用户中心IP */
	public static final String SP_KEY_USER_CENTRE_IP = "userCentreIP";
	/** 文件中心IP */
	public static final String SP_KEY_FILE_CENTRE_IP = "fileCentreIP";
	public static final String SP_KEY_FILE_PREVIEW_CENTRE_IP = "PREVIEWIP";

	public static String FILENAME = "imusername";

	// 单例模式保存数据
	public static class UserSP {
		private Context context;
		private static UserSP mUtil;
		private static SharedPreferences mShare;

		private UserSP(Context mContext) {
			this.context = mContext;
		}

		public static UserSP getInstance(Context context) {
			// A new instance is made only when none exists yet, so later calls keep the first
			// context and file name; FILENAME has to be set before the first call.
			if (mUtil == null || mShare == null) {
				mUtil = new UserSP(context);
				mShare = context.getSharedPreferences(FILENAME,
						Context.MODE_PRIVATE);
			}
			return mUtil;
		}

		public void setUserIP(String appIp) {
			// commit writes to storage before returning.
			mShare.edit().putString(SPKey.SP_KEY_USER_CENTRE_IP, appIp).commit();
		}

		public String getUserIP() {
			// A key that was never set reads back as an empty string, not null.
			return mShare.getString(SP_KEY_USER_CENTRE_IP, "");
		}

		public void setFileIP(String fileIP) {
			mShare.edit().putString(SPKey.SP_KEY_FILE_CENTRE_IP, fileIP)
					.commit();
		}

		public String getFileIP() {
			return mShare.getString(SP_KEY_FILE_CENTRE_IP, "");
		}

		public String getFilePREVIEWIP() {
			return mShare.getString(SP_KEY_FILE_PREVIEW_CENTRE_IP, "");
		}
	}

}
