/*
 * Checked exception extending Exception directly. Its constructors pass a message, a cause or both
 * to the superclass, and the no-arg form sets neither.
 */
package com.alritro.meap.core.exception;

public class NSMeapVarIllegalException extends Exception {
    private static final long serialVersionUID = 1L;

    public NSMeapVarIllegalException() {

    }

    public NSMeapVarIllegalException(String detailMessage) {
        super(detailMessage);
    }

    public NSMeapVarIllegalException(Throwable throwable) {
        super(throwable);
    }

    public NSMeapVarIllegalException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
