package com.alritro.meap.core.notification.handler;

import android.content.Context;

import com.alritro.meap.core.notification.message.NSMeapNotificationMessage;

/**
 * 类用途：传入消息监听处理类
 */
public interface NSMeapNotificationMessageHandlerInterface {

	/**
	 * @Description: 系统类型消息标识
	 */
	public static final String TAG_SYS = "sys";

	/**
	 * @Description: map类型消息标识，支持服务器返回map对象
	 */
	public static final String TAG_MAP = "map";

	/**
	 * @Description: String类型消息标识，支持服务器返回文本对象
	 */
	public static final String TAG_TEXT = "text";
	/**
	 * @Description: bean类型消息标识，支持服务器返回DataBean对象
	 */
	public static final String TAG_BEAN = "bean";
	
	/**
	 * @Description: 二进制类型消息标识，支持服务器返回二进制对象
	 */
	public static final String TAG_BYTE = "bytes";
	
	/**
	 * @Description: 其他类型消息标识
	 */
	public static final String TAG_OTHER = "other";

	/**
	 * @Description: 获取消息标识tag
	 * @return String tag
	 */
	public String getTag();

	/**
	 * @Description: 接收并处理推送消息
	 * @param context
	 * @param eventMessage
	 * @return boolean
	 */
	public boolean receiveNotificationMessage(Context context,
			NSMeapNotificationMessage eventMessage);
}
