/*
 * Checked exception extending Exception directly. Its constructors pass a message, a cause or both
 * straight to the superclass, and the no-arg form leaves both null.
 */
package com.alritro.meap.core.exception;

public class NSMeapEnDataNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public NSMeapEnDataNotFoundException() {

    }

    public NSMeapEnDataNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public NSMeapEnDataNotFoundException(Throwable throwable) {
        super(throwable);
    }

    public NSMeapEnDataNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
