/*
 * NSMeapException subclass; the message constructor also fills the inherited message field, and
 * the no-arg one leaves it null.
 */
package com.alritro.meap.core.exception;

public class NSMeapNoSuchNameLayoutException extends NSMeapException {

	private static final long serialVersionUID = 2780151262388197741L;

	public NSMeapNoSuchNameLayoutException() {
		super();
	}

	public NSMeapNoSuchNameLayoutException(String detailMessage) {
		super(detailMessage);
	}

}
