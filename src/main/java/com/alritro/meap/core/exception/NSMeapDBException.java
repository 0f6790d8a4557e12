/*
 * Checked exception with just a no-arg and a message constructor, so it cannot carry a cause.
 */
package com.alritro.meap.core.exception;

/**
 * SQLite的异常
 */
public class NSMeapDBException extends Exception {
    private static final long serialVersionUID = 1L;

    public NSMeapDBException() {

    }

    public NSMeapDBException(String detailMessage) {
        super(detailMessage);
    }
}
