/*
 * Handles pushed text notifications by taking the content bean's endpoint value named text,
 * converting it with toString and passing the string to the subclass's receiveMessage.
 */
package com.alritro.meap.core.notification.handler;

import android.content.Context;

import com.alritro.meap.core.notification.message.NSMeapNotificationMessage;

/**
 * 类用途： 文本消息处理类，处理服务器配置为String类型的消息
 */
public abstract class AbstractNSMeapTextNotificationMessageHandler implements
		NSMeapNotificationMessageHandlerInterface {

	@Override
	public String getTag() {
		return TAG_TEXT;
	}

	@Override
	public boolean receiveNotificationMessage(Context context,
			NSMeapNotificationMessage eventMessage) {
		// toString is called directly on the value, so the content must carry a non-null text
		// endpoint value or this line throws NullPointerException.
		String result = eventMessage.getContent()
				.getEndpointValue("text").toString();
		receiveMessage(context, result);
		return false;
	}

	public abstract boolean receiveMessage(Context context,
			String dataBeanList);

}
