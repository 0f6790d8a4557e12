/*
 * Base class for commands synced from the server. It stores the request, the response and a code
 * on the instance, and requires subclasses to supply a priority, a sync flag, their own ID and a
 * parent ID. save hands the command and its code to NSMeapCommandManager, which stores priority
 * plus one and the flattened request in the database.
 */
package com.alritro.meap.core.command;

import com.alritro.meap.core.mvc.command.NSMeapCommand;
import com.alritro.meap.core.mvc.common.NSMeapRequest;
import com.alritro.meap.core.mvc.common.NSMeapResponse;

/**
 * 同步指令。
 *
 */
public abstract class NSMeapSyncCommand extends NSMeapCommand {
	private String code; // 返回cmd指令的code
	private NSMeapRequest request;
	private NSMeapResponse response;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public NSMeapRequest getRequest() {
		return request;
	}

	@Override
	public void setRequest(NSMeapRequest request) {
		this.request = request;
	}
	
	@Override
	public NSMeapResponse getResponse() {
		return response;
	}

	@Override
	public void setResponse(NSMeapResponse response) {
		this.response = response;
	}

	/**
	 * 指令的优先级
	 * 
	 * @return 指令的优先级
	 */
	public abstract int priority();
	
	
	/**
	 * 判断该指令是否同步执行。
	 */
	public abstract boolean isSync();
	
	/**
	 * 指令的ID
	 * @return 指令id
	 */
	public abstract String cPId();

	/**
	 * 父类指令的ID
	 * @return 父类的指令id
	 */
	public abstract String pCPid();
	
	
	public void save(NSMeapCommandManager commandManager){
		// The code set with setCode is passed through as is. NSMeapCommandManager later uses it as
		// the command name when the row is replayed.
		commandManager.saveSyncCommandModel(this , code);
	}
}
