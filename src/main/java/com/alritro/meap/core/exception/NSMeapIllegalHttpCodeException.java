/*
 * Checked exception that carries only a detail message, so callers must catch or declare it.
 */
package com.alritro.meap.core.exception;

/**
 * 服务器返回了不应重试的HTTP状态码
 */
public class NSMeapIllegalHttpCodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public NSMeapIllegalHttpCodeException(String detailMessage) {
		super(detailMessage);
	}
}
