/*
 * Plain data holder for one saved command, mapped by the NSMeapTable annotation to a table named
 * commandtable; it has only getters and setters.
 */
package com.alritro.meap.core.command;

import com.alritro.meap.core.util.db.annotation.NSMeapId;
import com.alritro.meap.core.util.db.annotation.NSMeapTable;

/**
 * 保存的同步指令：消息编号、指令名、请求数据类型与数据(paramUrl)、次数
 */
@NSMeapTable(name = "commandtable")
public class NSMeapSyncCommandModel {

	/**
	 * The only field marked with NSMeapId.
	 */
	@NSMeapId
	private String id;
	private String code;
	private String type;
	private String paramUrl;
	/**
	 * Primitive int, so a freshly built model reads 0 until setCount is called.
	 */
	private int count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParamUrl() {
		return paramUrl;
	}

	public void setParamUrl(String paramUrl) {
		this.paramUrl = paramUrl;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
