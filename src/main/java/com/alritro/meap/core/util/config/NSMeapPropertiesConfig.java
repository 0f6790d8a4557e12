/*
 * Loads key/value settings once from a properties file in the app's assets and serves them through
 * a process-wide singleton, and each getter falls back to the caller's default when the key is
 * absent.
 */
package com.alritro.meap.core.util.config;

import android.content.Context;

import com.alritro.meap.core.common.Constants;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 平台配置：assets 中的 meap.properties，缺少文件或键时取默认值
 */
public class NSMeapPropertiesConfig {

	private static NSMeapPropertiesConfig instance;

	private final Properties properties = new Properties();

	/**
	 * If the asset cannot be opened or read, the error is logged and the properties stay empty, so
	 * every lookup returns its default.
	 */
	private NSMeapPropertiesConfig(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(Constants.DEFAULT_MEAP_PROPERTIES);
			properties.load(in);
		} catch (IOException e) {
			NSMeapLogger.e("没有配置文件 " + Constants.DEFAULT_MEAP_PROPERTIES);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static synchronized NSMeapPropertiesConfig getPropertiesConfig(Context context) {
		// Only the first caller's context is used to load the file, and contexts passed later are
		// ignored.
		if (instance == null) {
			instance = new NSMeapPropertiesConfig(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		}
		return instance;
	}

	public String getString(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = properties.getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
