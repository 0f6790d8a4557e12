/*
 * Checked exception that passes a message, a cause or both straight to Exception; the no-arg form
 * leaves both null.
 */
package com.alritro.meap.core.exception;

public class NSMeapUNZipException extends Exception {
    private static final long serialVersionUID = 1L;

    public NSMeapUNZipException() {

    }

    public NSMeapUNZipException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * When the argument's static type is Exception, this overload is chosen over the Throwable
     * one; both only set the cause.
     */
    public NSMeapUNZipException(Exception e) {
        super(e);
    }

    public NSMeapUNZipException(Throwable throwable) {
        super(throwable);
    }

    public NSMeapUNZipException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
