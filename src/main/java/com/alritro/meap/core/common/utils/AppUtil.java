/*
 * Static helpers that read the app's manifest meta-data, package and version info, a stable device
 * id, and the network type, and that launch the system APK installer. Server addresses are
 * manifest meta-data strings looked up through getAppMetaData. getDeviceId keeps its value in its
 * own preferences file, so NSMeapSdk and other callers see the same id on every launch.
 */
package com.alritro.meap.core.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.alritro.meap.core.common.UUIDTools;
import com.alritro.nest.utils.FileUtil;

import java.io.File;

/**
 * 应用信息工具类：清单 meta-data、服务器地址、设备标识、版本号与安装
 */
public class AppUtil {

	/** 清单中配置的服务器地址的 meta-data 名称 */
	public static final String META_DATA_MEAP_SERVER_HOST = "MEAP_SERVER_HOST";
	/**
	 * Names of application-level meta-data entries; each getter below reads one of them and casts
	 * it to String.
	 */
	public static final String META_DATA_HTTP_FILE_CENTRE = "HTTP_FILE_CENTRE";
	public static final String META_DATA_MEAP_SERVER_HOST_HTTPS = "MEAP_SERVER_HOST_HTTPS";
	public static final String META_DATA_HTTP_FILE_PREVIEW = "HTTP_FILE_PREVIEW";

	/** 保存设备标识的SP文件与键 */
	private static final String SP_DEVICE = "meap_device";
	/**
	 * The saved device id lives here, apart from the registration data NSMeapSdk stores.
	 */
	private static final String SP_KEY_DEVICE_ID = "deviceId";

	/**
	 * 读取 application 节点下的 meta-data，没有时返回null
	 */
	public static Object getAppMetaData(Context context, String key) {
		try {
			// GET_META_DATA is needed, otherwise info.metaData is not filled in.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			return metaData == null ? null : metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** MEAP 网关地址 */
	public static String getHttpMeapServerHost(Context context) {
		// The cast requires the meta-data value to be a string; a missing key gives null, which
		// NSMeapSdk then keeps as its gateway URL.
		return (String) getAppMetaData(context, META_DATA_MEAP_SERVER_HOST);
	}

	/** 管理平台 REST 网关地址(service.jws) */
	public static String getHttpsMeapServerHost(Context context) {
		return (String) getAppMetaData(context, META_DATA_MEAP_SERVER_HOST_HTTPS);
	}

	/** 文件中心地址 */
	public static String getHttpFileCentre(Context context) {
		return (String) getAppMetaData(context, META_DATA_HTTP_FILE_CENTRE);
	}

	/** 文件预览地址 */
	public static String getHttpFilePreview(Context context) {
		return (String) getAppMetaData(context, META_DATA_HTTP_FILE_PREVIEW);
	}

	/**
	 * 设备唯一标识：首次取 ANDROID_ID，取不到时生成随机UUID，之后一直使用保存下来的值
	 */
	public static synchronized String getDeviceId(Context context) {
		// Synchronized so two threads can't each generate and save a different random id within
		// one process.
		SharedPreferences sp = context.getSharedPreferences(SP_DEVICE, Context.MODE_PRIVATE);
		String deviceId = sp.getString(SP_KEY_DEVICE_ID, null);
		// Only the first call reaches ANDROID_ID; later calls return the saved value even if
		// ANDROID_ID changes.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(deviceId)) {
				// Random UUID fallback when ANDROID_ID is empty; once saved it stays the device
				// id.
				deviceId = UUIDTools.getUUIDRANDOM();
			}
			// commit writes synchronously, so the id is on disk before it is returned.
			sp.edit().putString(SP_KEY_DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}

	/**
	 * 应用标识，即包名
	 */
	public static String getAppKey(Context context) {
		return context.getPackageName();
	}

	/**
	 * 已安装应用的图标
	 */
	public static android.graphics.drawable.Drawable getAppIcon(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationIcon(packageName);
	}

	/**
	 * 版本名称，取不到时返回空字符串
	 */
	public static String getAppVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 调用系统安装程序安装apk
	 */
	public static void autoInstallApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(apkPath));
		// From Android N on, the APK is shared through the content URI from FileUtil, and the
		// installer is granted read access to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileUtil.getUriFromFile(context, apkPath);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// Needed because the context passed in may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 指定包名的版本名称，取不到时返回空字符串
	 */
	public static String getAppVersionName(Context context, String packageName) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 接入方式：wifi、移动网络名称(如 LTE)，无网络时为空字符串
	 */
	public static String getAccess(Context context) {
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no network.
		android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Every non-Wi-Fi connection reports its subtype name, for example "LTE" on mobile data.
		return info.getSubtypeName();
	}

	/** 系统版本，如 15 */
	public static String getOSV() {
		return android.os.Build.VERSION.RELEASE;
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		// Uses the device's default time zone and locale; a new formatter on each call means no
		// formatter is shared between threads.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}
}
