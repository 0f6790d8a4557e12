/*
 * NSMeapException subclass; the message constructor also fills the inherited message field, and
 * the no-arg one leaves it null.
 */
package com.alritro.meap.core.exception;

public class NSMeapNoSuchCommandException extends NSMeapException {

    private static final long serialVersionUID = 1L;

    public NSMeapNoSuchCommandException() {
        super();
    }

    public NSMeapNoSuchCommandException(String detailMessage) {
        super(detailMessage);
    }

}
