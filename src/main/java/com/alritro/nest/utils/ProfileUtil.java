/*
 * Keeps key-value settings in Properties files under the app path's defaultSettings folder, one
 * file per user nid and app key, one per nid alone, and one shared setting.dat. Reads fall back
 * from the app-specific file to the user file to the shared file, reloading each file from disk on
 * every lookup. Writes load the target file, set one key as a string, rewrite the whole file, and
 * then tell any registered listener whose key matches. One lazily created instance holds the
 * listener list.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.nest.NSIMService;
import com.alritro.util.UcFilePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class ProfileUtil {

	private static ProfileUtil profileUtil;

	private ProfileUtil() {
	}

	private List<OnChangeListener> listeners = new ArrayList<OnChangeListener>();

	/**
	 * Built on first call; after clean() the next call builds a new instance.
	 */
	public static ProfileUtil getInstance() {
		if (profileUtil == null) {
			profileUtil = new ProfileUtil();
		}
		return profileUtil;
	}

	public void clean() {
		// The next getInstance() starts with an empty listener list, while callers still holding
		// the old instance keep its listeners.
		profileUtil = null;
	}

	/**
	 * For nid "n1" and appKey "k" the file is setting_n1_k.dat; with an empty appKey it is
	 * setting_n1.dat; otherwise, including an empty nid with a non-empty appKey, it is
	 * setting.dat. The folder is created as a side effect.
	 */
	private String getFilePath(Context context, String nid, String currentAppKey) {
		String path = UcFilePathUtil.getAppPath(context) + File.separator + "defaultSettings" + File.separator;
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		String filePath;
		if (!TextUtils.isEmpty(currentAppKey) && !TextUtils.isEmpty(nid)) {// 用户下某个应用的配置
			filePath = path + "setting_" + nid + "_" + currentAppKey + ".dat";
		} else if (TextUtils.isEmpty(currentAppKey) && !TextUtils.isEmpty(nid)) {// 用户下的唯一性标识
			filePath = path + "setting_" + nid + ".dat";
		} else {
			filePath = path + "setting.dat";
		}

		return filePath;
	}

	/**
	 * Creates an empty file when missing. If creation fails, returns empty Properties. A load error
	 * still returns the Properties, possibly empty.
	 */
	private Properties loadConfig(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return new Properties();
			}
		}
		Properties properties = new Properties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			properties.load(fis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties;
	}

	/**
	 * Returns true only once store() finishes; it returns false if the file can't be created or
	 * writing throws.
	 */
	private boolean saveConfig(String filepath, Properties properties) {
		File file = new File(filepath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		FileOutputStream outputstream = null;
		try {
			// Append is false, so the file is truncated and rewritten; the Properties passed in
			// must already hold every key to keep, which is why callers load before setting.
			outputstream = new FileOutputStream(file, false);
			properties.store(outputstream, "");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputstream != null) {
					outputstream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 不分应用获取数据
	 */
	public Object get(Context context, String key, Object defaultValue, OnChangeListener l) {
		if (l != null && !listeners.contains(l)) {
			// A listener is added once however often it is passed, and is never removed here.
			listeners.add(l);
		}
		// An empty appKey makes getValue skip the app-specific file, so lookup reads the user file
		// and then setting.dat.
		Object object = getValue(context, key, NSIMService.getInstance(context).getNid(), "");
		if (object != null) {
			return object;
		} else {
			return defaultValue;
		}
	}

	/**
	 * 删除文件
	 *
	 * @param pkgid - 应用包名
	 */
	public void deleteProfile(Context context, String pkgid) {
		// An empty or null pkgid selects the user's own setting_<nid>.dat rather than an app file.
		FileUtil.delete(getFilePath(context, NSIMService.getInstance(context).getNid(),
				TextUtils.isEmpty(pkgid) ? "" : pkgid));
	}

	/**
	 * 删除山河号里的文件
	 *
	 * @param pkgid - 应用包名
	 */
	public void deletePortalProfile(String pkgid) {
		FileUtil.delete("", TextUtils.isEmpty(pkgid) ? "" : pkgid);
	}

	/**
	 * 按照用户NID与应用分类，获取的数据
	 *
	 * @param appKey - 应用包名
	 */
	public Object get(Context context, String key, Object defaultValue, String appKey, OnChangeListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
		Object object = getValue(context, key, NSIMService.getInstance(context).getNid(), appKey);
		if (object != null) {
			return object;
		} else {
			return defaultValue;
		}
	}

	/**
	 * 获取volume中的appkeys
	 */
	public Set<Object> getAppKeys(Context context, String appKey) {
		String filePath = getFilePath(context, NSIMService.getInstance(context).getNid(), appKey);
		// loadConfig creates the file if missing, so asking for keys of an unknown appKey leaves
		// an empty file behind.
		Properties properties = loadConfig(filePath);
		return properties.keySet();
	}

	/**
	 * 通过$NID及$APPKEY获取用户及应用的$KEY值
	 */
	private Object getValue(Context context, String key, String nid, String appKey) {
		// Example: if "bg" is absent from setting_n1_k.dat but present in setting_n1.dat, the user
		// value wins and setting.dat is never read.
		Object object = null;
		/** 先取应用下特殊配置(最高优先级) **/
		if (!TextUtils.isEmpty(appKey)) {
			object = getLightAppValue(context, key, nid, appKey);
		}
		// Properties.get returns null for a missing key, which is what moves the lookup down a
		// level; found values are the strings written by set.
		if (object == null) {
			/** 读取用户下的统一属性设定(第二高优先级) **/
			object = getUserValue(context, key, nid);
			if (object == null) {
				/** 读取应用的默认属性设定(第三优先级) **/
				object = getAppValue(context, key);
			}
		}
		return object;
	}

	private Object getLightAppValue(Context context, String key, String nid, String appKey) {
		String filePath = getFilePath(context, nid, appKey);
		Properties properties = loadConfig(filePath);
		Object object = properties.get(key);
		return object;
	}

	private Object getUserValue(Context context, String key, String nid) {
		String filePath = getFilePath(context, nid, "");
		Properties properties = loadConfig(filePath);
		Object object = properties.get(key);
		return object;
	}

	private Object getAppValue(Context context, String key) {
		// Empty nid and appKey give setting.dat, the file setPortalInfo writes.
		String filePath = getFilePath(context, "", "");
		Properties properties = loadConfig(filePath);
		Object object = properties.get(key);
		return object;
	}

	/**
	 * 不分应用存储设置属性
	 */
	// 不分应用存储属性用此方法
	public void set(Context context, String key, Object value) {
		String filePath = getFilePath(context, NSIMService.getInstance(context).getNid(), "");
		Properties properties = loadConfig(filePath);
		// String.valueOf turns null into "null", and later reads return a String, not the original
		// type.
		properties.setProperty(key, String.valueOf(value));
		if (saveConfig(getFilePath(context, NSIMService.getInstance(context).getNid(), ""), properties)) {
			/** 判断是否有观察者注册 **/
			if (listeners.isEmpty()) {
				return;
			}
			for (OnChangeListener l : listeners) {
				// Listeners match by exact key only, whichever file they registered for; onChange
				// receives the original value object, not the stored string.
				if (key.equals(l.getKey())) {
					/** 做出观察响应 **/
					l.onChange(value);
				}
			}
		}
	}

	// 设置山河号详细信息接口
	public void setPortalInfo(Context context, String key, Object value) {
		// setting.dat is the lowest-priority file in getValue, so a value written here is hidden
		// by the same key in a user or app-specific file.
		String filePath = getFilePath(context, "", "");
		Properties properties = loadConfig(filePath);
		properties.setProperty(key, String.valueOf(value));
		if (saveConfig(getFilePath(context, "", ""), properties)) {
			if (listeners.isEmpty()) {
				return;
			}
			for (OnChangeListener l : listeners) {
				if (key.equals(l.getKey())) {
					l.onChange(value);
				}
			}
		}
	}

	/**
	 * 分应用存储设置属性;一级目录显示及状态变化数据
	 */
	public void set(Context context, String key, Object value, String appKey) {
		// With an empty appKey this writes the same file as set(context, key, value); with an
		// empty nid it writes setting.dat.
		String filePath = getFilePath(context, NSIMService.getInstance(context).getNid(), appKey);
		Properties properties = loadConfig(filePath);
		properties.setProperty(key, String.valueOf(value));
		if (saveConfig(getFilePath(context, NSIMService.getInstance(context).getNid(), appKey), properties)) {
			/** 判断是否有观察者注册 **/
			if (listeners.isEmpty()) {
				return;
			}
			for (OnChangeListener l : listeners) {
				if (key.equals(l.getKey())) {
					/** 做出观察响应 **/
					l.onChange(value);
				}
			}
		}
	}

	/**
	 * 用于观察者模式,观察profile util 值的变动
	 */
	public static interface OnChangeListener {

		/**
		 * @return 需要观察的key
		 */
		public String getKey();

		/**
		 * @param newValue
		 *            新的value值
		 */
		public void onChange(Object newValue);
	}

	/**
	 * Key names for use with get and set.
	 */
	public class ProfileKey {
		public static final String BG = "bg";
		public static final String LOGO = "logo";
		public static final String MAIN_URL = "pageUrl";// portalUrl
		public static final String MAIN_AD_PERCENT = "percentArea";
		public static final String TRANSITION = "transition";
	}
}
