/*
 * Handles pushed binary notifications: it reads the content endpoint named bytes, casts it to
 * FileEndpoint and hands its FileItem to the subclass's receiveMessage.
 */
package com.alritro.meap.core.notification.handler;

import android.content.Context;

import com.alritro.meap.core.dmo.endpoint.FileEndpoint;
import com.alritro.meap.core.notification.message.NSMeapNotificationMessage;

public abstract class AbstractNSMeapBytesNotifcationMessageHandler implements
		NSMeapNotificationMessageHandlerInterface {

	@Override
	public String getTag() {
		return TAG_BYTE;
	}

	@Override
	public boolean receiveNotificationMessage(Context context,
			NSMeapNotificationMessage eventMessage) {
		
		
		// The cast requires this endpoint to be a FileEndpoint; any other endpoint type throws
		// ClassCastException here.
		FileEndpoint endpoint=(FileEndpoint) eventMessage.getContent().getEndpoint("bytes");
		
		receiveMessage(context, endpoint.getValue());
		// The receiveMessage result is ignored and false is returned.
		return false;
	}
	public abstract boolean receiveMessage(Context context, FileEndpoint.FileItem value);

}
