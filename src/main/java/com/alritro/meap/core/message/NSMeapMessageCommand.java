/*
 * Takes a string request and hands its data to the shared message manager's optMessage, which
 * parses and stores it; any other request type is only logged. NSMeapMessageManager.getIntance
 * must have run first, or get() returns null and the message is dropped with an error log.
 */
package com.alritro.meap.core.message;

import com.alritro.meap.core.command.NSMeapSyncCommand;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.util.NSMeapLogger;

public class NSMeapMessageCommand extends NSMeapSyncCommand{

	@Override
	protected void executeCommand() {
		NSMeapLogger.i("exect----------------指令执行"+getRequest());
		NSMeapLogger.i("exect----------------指令执行"+getRequest().getType());
		if (getRequest().getType().getValue().equals(NSMeapRequest.RequestDataType.STR.getValue())) {
			if (null != NSMeapMessageManager.get()) {
				NSMeapMessageManager.get().optMessage(getRequest().getData().toString());
			}else {
				NSMeapLogger.e("消息管理者为空");
			}
		}else {
			NSMeapLogger.e("消息类型有误");
		}
	}

	@Override
	public int priority() {
		return 0;
	}

	@Override
	public String cPId() {
		return null;
	}

	@Override
	public String pCPid() {
		return null;
	}

	@Override
	public boolean isSync() {
		return false;
	}

}
