/*
 * Checked exception extending Exception directly. Its constructors hand a message, a cause or both
 * to the superclass, and the no-arg form sets neither.
 */
package com.alritro.meap.core.exception;

public class NSMeapInvialdPasswordException extends Exception {
    private static final long serialVersionUID = 1L;

    public NSMeapInvialdPasswordException() {

    }

    public NSMeapInvialdPasswordException(String detailMessage) {
        super(detailMessage);
    }

    public NSMeapInvialdPasswordException(Throwable throwable) {
        super(throwable);
    }

    public NSMeapInvialdPasswordException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
