package com.alritro.nest.utils;

/**
 * @Description: 地址常量</br>
 */
public class UrlCst {

	// 消息通知接口
	public static final String NOTICE_INTERFACE = "com.alritro.meap.api.cms.service.ICmsTypeService";
	// 获取消息分类接口方法
	public static final String METHOD_GET_MESSAGE_TYPE = "syncArticleType";
	// 获取消息通知接口
	public static final String NOTICE_GET_MESSAGE_NTERFACE = "com.alritro.meap.api.cms.service.ICmsArticleService";
	// 获取消息通知接口方法
	public static final String METHOD_GET_MESSAGE_BY_TYPE = "findArticleByType";

}
