/*
 * Carries a server error code, message and detail in the inherited NSMeapException fields.
 */
package com.alritro.meap.core.exception;

/**
 * 服务器端错误异常
 */
public class NSMeapHttpServerErrorException extends NSMeapException {

	private static final long serialVersionUID = 1L;

	public NSMeapHttpServerErrorException(int servercode, String message, String detail) {
		// The parent takes (code, detail, message), so the last two arguments swap places here.
		super(servercode, detail, message);
	}

}
