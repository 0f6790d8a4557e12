/*
 * Handles URL requests by first running an NSMeapHttpCommand built from the request's context. It
 * then posts a notification whose title is the URL's title parameter and whose content is the full
 * URL string. Any other request type is only logged.
 */
package com.alritro.meap.core.message;

import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.command.NSMeapHttpCommand;
import com.alritro.meap.core.command.NSMeapSyncCommand;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.net.NSMeapNotication;
import com.alritro.meap.core.util.NSMeapLogger;

/**
 * com.alritro.meap.core.message->NSMeapPushMessageCommand.java
 */
public class NSMeapPushMessageCommand extends NSMeapSyncCommand {

	@Override
	protected void executeCommand() {
		NSMeapLogger.i("exect----------------指令执行" + getRequest());
		NSMeapLogger.i("exect----------------指令执行"
				+ getRequest().getType());
		if (getRequest().getType().getValue()
				.equals(NSMeapRequest.RequestDataType.URL.getValue())) {
			// The cast needs the request context to be an NSMeapApplication; any other context
			// throws ClassCastException before the HTTP command or the notification runs.
			NSMeapHttpCommand command = new NSMeapHttpCommand(
					(NSMeapApplication) getRequest().getContext());
			// Exceptions from the HTTP command are printed and ignored, so the notification is
			// still sent when the command fails.
			try {
				command.toCommand();
			} catch (Exception e) {
				e.printStackTrace();
			}
			NSMeapNotication notication = new NSMeapNotication();
			String title = ((URL) getRequest().getData()).getParameter("title");
			String content = ((URL) getRequest().getData()).toFullString();
			notication.sendNotication(getRequest().getContext(), title, content);
		} else {
			NSMeapLogger.e("消息类型有误");
		}
	}

	@Override
	public int priority() {
		return 0;
	}

	@Override
	public boolean isSync() {
		return false;
	}

	@Override
	public String cPId() {
		return null;
	}

	@Override
	public String pCPid() {
		return null;
	}

}
