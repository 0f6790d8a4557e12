/*
 * Static helpers for app-level tasks: checking whether this app's process is in the foreground,
 * getting a device id, opening the system installer for an APK, reading a package's version name,
 * getting the status bar height and building a meeting invitation title. Each method stands alone
 * and takes the caller's Context. autoInstallApk asks FileUtil for a content Uri on Android N and
 * later.
 */
package com.alritro.nest.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.alritro.rmad.R;
import com.obvivex.betalksdk.common.model.User;
import com.obvivex.betalksdk.meet.model.Meet;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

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
			// Matches on a process name equal to the package name, so only the process named
			// exactly after the package counts; processes with other names are never checked for
			// importance.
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
		// Delegates to the MEAP core AppUtil of the same simple name, so the fully qualified name
		// is needed to tell the two classes apart.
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
		Uri uri = Uri.fromFile(file);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileUtil.getUriFromFile(context, filePath);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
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

	/** 状态栏高度(px), 取不到时为 0 */
	public static int getStatusBarHeight(Context context) {
		// Looks up the framework's status_bar_height dimension by name; an id of 0 means it is not
		// defined, and the method then returns 0.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/** 会议邀请标题: 主持人姓名加粗, 后接会议主题 */
	public static SpannableString getMeetInvitationTitle(Context context, Meet meet) {
		User host = meet.getHost();
		String hostName = host == null ? "" : host.getFirstName();
		if (hostName == null) {
			hostName = "";
		}
		SpannableString title = new SpannableString(hostName + " " + context.getString(R.string.meet_title) + " " + meet.getTopic());
		// Only the first hostName.length() characters are bold: host "Li" bolds characters 0 to 2.
		// With no host the span is empty and nothing is bold.
		title.setSpan(new StyleSpan(Typeface.BOLD), 0, hostName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return title;
	}
}
