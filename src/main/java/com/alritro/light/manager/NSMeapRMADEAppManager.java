/*
 * Keeps one shared manager per light-app database path and fronts the DAO for validating, parsing,
 * storing and querying light apps. getManager rebuilds the instance when the per-user path
 * changes, closing the old DAO first. The query methods catch DbException and return null, and
 * isPermission checks requested permission names against an app's stored map.
 */
package com.alritro.light.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.DbException;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.light.model.NSMeapPermission;
import com.alritro.light.model.NSMeapPush;
import com.alritro.light.model.dao.NSMeapLightAppDao;
import com.alritro.light.path.PullAppMainXmlParser;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.plugin.error.ErrorMessage;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

/**
 * Light应用管理类，用于解析/存储/处理Light应用信息
 * 
 *
 */
@SuppressWarnings("unused")
public class NSMeapRMADEAppManager {

	/**
	 * Backs every query; close sets it to null, so a closed instance cannot serve calls and a
	 * fresh one must come from getManager.
	 */
	public NSMeapLightAppDao mDao;
	private PullAppMainXmlParser mParser = new PullAppMainXmlParser();
	private static NSMeapRMADEAppManager manager;
	/**
	 * Path the shared instance was built for, compared with the current path on each getManager
	 * call.
	 */
	private static String dbPath;

	/**
	 * Light应用权限标识
	 */
	public static final String USER_BASE_PERMISSON = "LIGHT_USER_BASE";
	public static final String USER_NET_PERMISSON = "LIGHT_USER_NETWORK";
	public static final String USER_SMS_PERMISSON = "LIGHT_USER_SMS";
	public static final String USER_CONTACTS_PERMISSON = "LIGHT_USER_CONTACTS";
	public static final String USER_PHONE_PERMISSON = "LIGHT_USER_PHONE";
	public static final String USER_LOCATION_PERMISSON = "LIGHT_USER_LOCATION";
	public static final String USER_READ_PERMISSON = "LIGHT_USER_READ";
	public static final String USER_WRIT_PERMISSON = "LIGHT_USER_WRIT";
	public static final String USER_MESSSAGE_PERMISSON = "LIGHT_USER_MESSAGE";
	public static final String USER_PIC_PERMISSON = "LIGHT_USER_PIC";
	public static final String USER_CAMERA_PERMISSON = "LIGHT_USER_CAMERA";
	public static final String USER_FILE_UPLOAD_PERMISSON = "LIGHT_USER_FILE_UPLOAD";
	public static final String USER_FILE_DOWLOAD_PERMISSON = "LIGHT_USER_FILE_DOWLOAD";
	public static final String USER_DEVICE_PERMISSON = "LIGHT_USER_DEVICE";
	public static final String USER_SENSOR_PERMISSON = "LIGHT_USER_SENSOR";
	public static final String USER_MARKET_PERMISSON = "LIGHT_USER_MARKET";
	public static final String USER_WIFI_PERMISSON = "LIGHT_USER_WIFI";
	public static final String USER_BATTERTY_PERMISSON = "LIGHT_USER_BATTERTY";
	public static final String USER_SCAN_PERMISSON = "LIGHT_USER_SCAN";
	public static final String USER_DOCUMENT_PERMISSON = "LIGHT_USER_DOCUMENT";
	public static final String USER_LOCK_PERMISSON = "LIGHT_USER_LOCK";
	/**
	 * When present in an app's map, isPermission grants every request.
	 */
	private static final String defaultPermisson = "LIGHT_USER_ALL";

	/** 私有的构造函数 */
	private NSMeapRMADEAppManager(Context context) {
		mDao = new NSMeapLightAppDao(context);
	}

	/** 返回实例，数据库路径变化时重新创建 */
	public static final NSMeapRMADEAppManager getManager(Context context) {
		// The path includes the stored user id, so a different user yields a different path and
		// forces a new instance; an empty recorded path keeps whatever instance exists.
		String tempPath = NSMeapLightAppDao.getLightAppPath(context);
		if (TextUtils.isEmpty(dbPath) || dbPath.equals(tempPath)) {
		} else {
			if (manager != null) {
				manager.close();
			}
			manager = null;
		}

		if (manager == null) {
			dbPath = tempPath;
			manager = new NSMeapRMADEAppManager(context);
		}
		return manager;
	}

	/**
	 * 判断是不是合法应用（有应用标识和app地址）
	 * 
	 * @param app
	 * @return
	 */
	public ErrorMessage isLightApp(NSMeapLightApp app) {
		ErrorMessage msg;
		// Checks run in order and the first failure wins; every failure uses code 1 and success
		// uses code 0.
		if (TextUtils.isEmpty(app.getAppID())) {
			msg = new ErrorMessage(1, "应用标识为空");
		} else if (TextUtils.isEmpty(app.getMainUrl())) {
			msg = new ErrorMessage(1, "应用入口为空");
		} // TODO meap版本和light应用版本比较
		else if (8 < app.getMinSdkVersion()) {
			msg = new ErrorMessage(1, "版本不支持");
		} else {
			msg = new ErrorMessage(0, "合法应用");
		}

		return msg;
	}

	public void saveLightApp(NSMeapLightApp app) {
		// insterOrUpdate returns false on a DbException; the result is only logged, not returned.
		boolean success = mDao.insterOrUpdate(app);
		NSMeapLogger.e("添加成功NSMeapLightApp---------------" + success);
	}

	// 解析应用描述文件
	public NSMeapLightApp parse(String filePath) throws Exception {
		FileInputStream fis = new FileInputStream(new File(filePath));
		return mParser.getLightApp(fis);
	}

	/**
	 * 根据action标索找到对应的NSMeapLightApp。
	 * 
	 * @param action
	 *            标识。
	 * @return
	 */
	public List<NSMeapLightApp> findByAction(String action) {
		List<NSMeapLightApp> apps = null;
		try {
			// Yields an empty list when no action matches, and null only when the query throws.
			apps = mDao.findLightAppAction(action);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return apps;
	}

	/**
	 * 根据应用标识查找Light应用
	 * 
	 * @param appkeky
	 *            LightApp 标识
	 * @return 找到的应用
	 */
	public NSMeapLightApp findByAppKey(String appkeky) {
		NSMeapLightApp app = null;
		try {
			// Null both when no app has this key and when the query fails; a found app comes with
			// its html pages and their actions.
			app = mDao.findLightAppBean(appkeky);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return app;
	}

	/**
	 * 根据应用查找应用权限
	 * 
	 * @param app
	 *            light 应用
	 * @return 应有的权限
	 */
	public Map<String, NSMeapPermission> findByAppKey(NSMeapLightApp app) {
		Map<String, NSMeapPermission> map = null;
		try {
			map = mDao.findLightAppPermission(app);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 根据应用查找应用push
	 * 
	 * @param app
	 *            light 应用
	 * @return pushs 列表
	 */
	public List<NSMeapPush> findPushByAppKey(NSMeapLightApp app){
		List<NSMeapPush> pushs = null;
		try{
			pushs = mDao.findLightAppPush(app);
		}catch (DbException e){
			e.printStackTrace();
		}
		return pushs;
	}
	
	/**
	 * 判断请求的权限是否含有
	 * @param permissions
	 * @param app
	 * @return
	 */
	public boolean isPermission(String[] permissions, NSMeapLightApp app){
		boolean p = false;
		// No app or no map gives false; a null request or an app holding LIGHT_USER_ALL gives
		// true; otherwise every requested name must be a key.
		if (app == null || app.getPersmissionMap() == null) {
			p = false;
		} else if (permissions == null
				|| app.getPersmissionMap().containsKey(defaultPermisson)) {
			p = true;
		} else {
			boolean isp = true;
			if (permissions != null) {
				// Request {"LIGHT_USER_SMS","LIGHT_USER_PHONE"} against a map holding only
				// LIGHT_USER_SMS clears isp and returns false; an empty array leaves isp true and
				// returns true.
				for (String permission : permissions) {
					if (!app.getPersmissionMap().containsKey(permission)) {
						p = false;
						isp = false;
					}
				}
			}
			if (isp) {
				p = true;
			}
		}
		return p;
	}

	public void close() {
		// Acts only while the static instance exists; it closes the DAO and clears the singleton
		// so the next getManager builds a new one.
		if (manager != null) {
			mDao.close();
			mDao = null;
			manager = null;
		}
	}
}
