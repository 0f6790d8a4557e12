package com.alritro.nest.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * 应用相关工具: 前台判断、设备id、安装apk
 */
public class AppUtil {

	/**
	 * 本应用进程是否处于前台
	 */
	public static boolean isAppRunningForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager
				.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (packageName.equals(process.processName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设备id, 与 MEAP 注册时使用的相同
	 */
	public static String getDeviceId(Context context) {
		return com.alritro.meap.core.common.utils.AppUtil.getDeviceId(context);
	}

	/**
	 * 调起系统安装界面安装指定的apk文件
	 */
	public static void autoInstallApk(Context context, String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 获取指定包的版本名称，取不到时返回空字符串
	 */
	public static String getAppVersionName(Context context, String packageName) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
