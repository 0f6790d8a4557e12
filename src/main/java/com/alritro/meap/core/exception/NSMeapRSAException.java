/*
 * Checked exception that passes a message, a cause or both straight to Exception; the no-arg form
 * leaves both null.
 */
package com.alritro.meap.core.exception;

/**
 * RSA验证异常
 */
public class NSMeapRSAException extends Exception {
    private static final long serialVersionUID = 1L;

    public NSMeapRSAException() {

    }

    public NSMeapRSAException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * When the argument's static type is Exception, this overload is chosen over the Throwable
     * one; both only set the cause.
     */
    public NSMeapRSAException(Exception e) {
        super(e);
    }

    public NSMeapRSAException(Throwable throwable) {
        super(throwable);
    }

    public NSMeapRSAException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
