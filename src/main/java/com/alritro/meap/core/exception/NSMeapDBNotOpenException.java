/*
 * Checked exception extending Exception directly, with a no-arg and a message constructor and no
 * cause.
 */
package com.alritro.meap.core.exception;

public class NSMeapDBNotOpenException extends Exception {
    private static final long serialVersionUID = 1L;

    public NSMeapDBNotOpenException() {

    }

    public NSMeapDBNotOpenException(String detailMessage) {
        super(detailMessage);
    }
}
