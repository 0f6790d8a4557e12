/*
 * Adapts a pushed notification whose content is a DataBean tree into a list of beans for the
 * subclass's receiveMessage, and reports the bean tag as its type.
 */
package com.alritro.meap.core.notification.handler;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.notification.message.NSMeapNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 类用途：对象类型消息处理类，处理服务器配置为对象类型消息
 */
public abstract class AbstractNSMeapBeanNotificationMessageHandler implements
		NSMeapNotificationMessageHandlerInterface {

	@Override
	public String getTag() {
		return TAG_BEAN;
	}

	@Override
	public boolean receiveNotificationMessage(Context context,
			NSMeapNotificationMessage eventMessage) {
		List<DataBean> result = null;
		// A content bean with no children is itself the payload and is wrapped in a one-element
		// list. Otherwise only its child beans are passed, so a parent with three children yields
		// a three-element list without the parent.
		if (eventMessage.getContent().getChildElementBeans().size() <= 0) {
			result = new ArrayList<DataBean>();
			result.add(eventMessage.getContent());
		} else {
			result = eventMessage.getContent().getChildElementBeans();
		}
		receiveMessage(context, result);
		// Returns false whatever receiveMessage returns.
		return false;
	}

	public abstract boolean receiveMessage(Context context,
			List<DataBean> dataBeanList);

}
