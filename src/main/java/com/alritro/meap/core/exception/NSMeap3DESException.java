/*
 * Checked exception that passes a message, a cause or both straight to Exception; the no-arg form
 * leaves both null.
 */
package com.alritro.meap.core.exception;

/**
 * 3DES加密异常
 */
public class NSMeap3DESException extends Exception {
    private static final long serialVersionUID = 1L;

    public NSMeap3DESException() {

    }

    public NSMeap3DESException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * When the argument's static type is Exception, this overload is chosen over the Throwable
     * one; both only set the cause.
     */
    public NSMeap3DESException(Exception e) {
        super(e);
    }

    public NSMeap3DESException(Throwable throwable) {
        super(throwable);
    }

    public NSMeap3DESException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
