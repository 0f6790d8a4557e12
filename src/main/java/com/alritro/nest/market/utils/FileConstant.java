package com.alritro.nest.market.utils;

/**
 * 文件上传，下载参数常量类
 */
public class FileConstant {
	// 应用图标
	public static final String PARAM_FILE_TYPE_APP_LOGO = "logo";

	// 应用插件类型-开发过程中的插件
	public static final String PARAM_FILE_TYPE_APP_LIGHT_DEVELOP = "develop";
	// 应用插件类型-发布模式的插件
	public static final String PARAM_FILE_TYPE_APP_LIGHT_PLUGIN = "plugin";

	// 门户类型-手机端
	public static final String device_android_phone = "device_android_phone";
	// 门户类型-平板
	public static final String device_android_pad = "device_android_pad";

	// 门户-客户端
	public static final String PARAM_FILE_TYPE_PORTAL_CLIENT = "client";
	// 门户-区域文件
	public static final String PARAM_FILE_TYPE_PORTAL_AREA = "area";
	// 门户-皮肤文件
	public static final String PARAM_FILE_TYPE_PORTAL_SKIN = "skin";
	// 门户-皮肤背景文件
	public static final String PARAM_FILE_TYPE_PORTAL_BG = "bg";

	// 门户-客户端Logo
	public static final String PARAM_FILE_TYPE_PORTAL_LOGO = "logo";
	// 门户-安卓铃声
	public static final String PARAM_FILE_TYPE_PORTAL_RING = "ring";
	// 门户-安卓客户端
	public static final String PARAM_FILE_TYPE_PORTAL_ANDROID = "android";
	// 门户-IOS客户端
	public static final String PARAM_FILE_TYPE_PORTAL_IOS = "ios";

}
