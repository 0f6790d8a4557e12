package com.alritro.meap.core.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 平台文件路径管理类：<存储根>/<包名>/<公司目录>/{database,download,unZip,crash}，
 * 未设置公司目录时各目录直接建在程序目录下
 */
public class FilePathUtil {

	/** 保存公司目录的SP文件与键 */
	private static final String SP_FILE = "FilePath";
	private static final String SP_KEY_COMPANY_PATH = "meapCompanyPath";

	// 默认存储路径：外部存储已挂载时用SD卡，否则用内部存储
	public static String DEFAULT_STORAGE_DIRECTORY;

	// 默认公司目录
	private static String DEFAULT_COMPANY_DIRECTORY = null;

	static {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			DEFAULT_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			DEFAULT_STORAGE_DIRECTORY = Environment.getDataDirectory().getAbsolutePath();
		}
	}

	public static String getSdcardPath() {
		return DEFAULT_STORAGE_DIRECTORY;
	}

	/**
	 * 获取程序目录 <存储根>/<包名>，不存在则创建
	 */
	public static String getAppPath(Context context) {
		if ((null == context) || (null == DEFAULT_STORAGE_DIRECTORY)) {
			return null;
		}
		if (DEFAULT_STORAGE_DIRECTORY.equals(Environment.getDataDirectory().getAbsolutePath())) {
			DEFAULT_STORAGE_DIRECTORY = context.getFilesDir().getAbsolutePath();
		}
		return mkdirs(new File(DEFAULT_STORAGE_DIRECTORY + File.separator + context.getPackageName()));
	}

	/**
	 * 设置公司目录 <程序目录>/<query>，并存入SP供下次启动读取
	 */
	public static void setCompanyPath(Context context, String query) {
		if ((null == context) || (null == query)) {
			return;
		}
		DEFAULT_COMPANY_DIRECTORY = mkdirs(new File(getAppPath(context) + File.separator + query));
		SharedUtil.putString(context, SP_FILE, SP_KEY_COMPANY_PATH, DEFAULT_COMPANY_DIRECTORY);
	}

	/**
	 * 公司目录：内存中的值优先，其次SP中保存的值，都没有时用程序目录
	 */
	private static String getCompanyPath(Context context) {
		if (TextUtils.isEmpty(DEFAULT_COMPANY_DIRECTORY)) {
			String saved = SharedUtil.getString(context, SP_FILE, SP_KEY_COMPANY_PATH);
			if (!TextUtils.isEmpty(saved)) {
				DEFAULT_COMPANY_DIRECTORY = saved;
			} else {
				return getAppPath(context);
			}
		}
		return DEFAULT_COMPANY_DIRECTORY;
	}

	private static String getCompanySubPath(Context context, String name) {
		if ((null == context) || (null == DEFAULT_STORAGE_DIRECTORY)) {
			return null;
		}
		return mkdirs(new File(getCompanyPath(context) + File.separator + name));
	}

	/** 获取数据库路径 */
	public static String getDefaultDataBasePath(Context context) {
		return getCompanySubPath(context, "database");
	}

	/** 获取用户的数据库路径 */
	public static String getDefaultDataBasePath(Context context, String userName) {
		return getCompanySubPath(context, "database" + File.separator + userName);
	}

	/** 获取默认下载路径 */
	public static String getDefaultDownLoadPath(Context context) {
		return getCompanySubPath(context, "download");
	}

	/** 获取默认解压路径 */
	public static String getDefaultUnzipPath(Context context) {
		return getCompanySubPath(context, "unZip");
	}

	/** 获取崩溃日志保存目录 */
	public static String getDefaultCrashPath(Context context) {
		return getCompanySubPath(context, "crash");
	}

	private static String mkdirs(File file) {
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/** 加密文件保存目录(以分隔符结尾) */
	public static String getDefaultEncryptPath(Context context) {
		return getCompanySubPath(context, "encrypt") + File.separator;
	}

	/** 画板图片保存目录(以分隔符结尾) */
	public static String getDefaultPaintPath(Context context) {
		return getCompanySubPath(context, "paint") + File.separator;
	}

	/** 配置文件目录 */
	public static String getDefaultConfigPath(Context context) {
		return getCompanySubPath(context, "config");
	}
}
