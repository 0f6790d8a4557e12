package com.alritro.nest.utils;

/**
 * @Description: SP的key</br>
 */
public class SPUtil {

	/**
	 * 是否自动卸载
	 */
	public static final String AUTO_UNINSTALL = "auto_uninstall";

	/**
	 * wifi下自动下载
	 */
	public static final String WIFI_AUTO_DOWN = "wifi_auto_down";

}
