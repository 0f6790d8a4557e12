/*
 * Exception for failures while resuming an upload after a reconnect; both constructors pass
 * straight to NSMeapException, with or without a detail message.
 */
package com.alritro.meap.core.net.http.bigio.exception;

import com.alritro.meap.core.exception.NSMeapException;

/**
 * 重连文件续传异常
 */
public class NSMeapRetryUploadException extends NSMeapException {

	/**
	 * 异常ID
	 */
	private static final long serialVersionUID = -7598379511465203247L;

	/**
	 * 无参构造方法
	 */
	public NSMeapRetryUploadException() {
		super();
	}

	/**
	 * 有参构造方法
	 * 
	 * @param detailMessage
	 *            异常内容
	 */
	public NSMeapRetryUploadException(String detailMessage) {
		super(detailMessage);
	}

}
