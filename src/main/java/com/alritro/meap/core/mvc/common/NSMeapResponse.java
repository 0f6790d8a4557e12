/*
 * Mutable result holder; data may be any object, including the exception set on failure.
 */
package com.alritro.meap.core.mvc.common;

/**
 * 命令执行结果：携带返回数据
 */
public class NSMeapResponse {
	private Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
