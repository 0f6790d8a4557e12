/*
 * Checked exception that passes a message, a cause or both straight to Exception; the no-arg form
 * leaves both null.
 */
package com.alritro.meap.core.exception;

/**
 * 非法签名异常
 */
public class NSMeapIllegalSignException extends Exception {
    private static final long serialVersionUID = 1L;

    public NSMeapIllegalSignException() {

    }

    public NSMeapIllegalSignException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * When the argument's static type is Exception, this overload is picked over the Throwable
     * one; both just set the cause.
     */
    public NSMeapIllegalSignException(Exception e) {
        super(e);
    }

    public NSMeapIllegalSignException(Throwable throwable) {
        super(throwable);
    }

    public NSMeapIllegalSignException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
