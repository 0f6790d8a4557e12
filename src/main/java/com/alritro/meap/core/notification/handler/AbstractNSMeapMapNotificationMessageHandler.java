/*
 * Flattens a pushed notification's content bean into a key-value map, copying each endpoint key
 * with its value, and passes that map to the subclass's receiveMessage.
 */
package com.alritro.meap.core.notification.handler;

import android.content.Context;

import com.alritro.meap.core.notification.message.NSMeapNotificationMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 类用途：MAP类型消息处理类（一个key为消息类型标识，value为消息内容）
 */
public abstract class AbstractNSMeapMapNotificationMessageHandler implements
		NSMeapNotificationMessageHandlerInterface {

	@Override
	public String getTag() {
		return TAG_MAP;
	}

	@Override
	public boolean receiveNotificationMessage(Context context,
			NSMeapNotificationMessage eventMessage) {
		Set<String> hashKeys = eventMessage.getContent().getEndpointKeys();
		Iterator<String> it = hashKeys.iterator();
		// A fresh HashMap is filled, so its iteration order need not match the endpoint order. A
		// content bean with no endpoint keys yields an empty map that is still passed on.
		Map<String, Object> map = new HashMap<String, Object>();
		while (it.hasNext()) {
			String key = it.next();
			map.put(key,
					eventMessage.getContent().getEndpointValue(key));
		}
		receiveMessage(context, map);

		// Returns false regardless of what receiveMessage returns.
		return false;
	}

	public abstract boolean receiveMessage(Context context,
			Map<String, Object> dataBeanList);

}
