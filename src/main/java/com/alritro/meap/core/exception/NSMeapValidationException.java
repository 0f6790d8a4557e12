/*
 * Checked exception extending Exception directly, with no-arg, message, and message-plus-cause
 * constructors that forward straight to the superclass.
 */
package com.alritro.meap.core.exception;

/**
 * 需要认证异常
 */
public class NSMeapValidationException extends Exception {
    private static final long serialVersionUID = 4805102216616117603L;

    public NSMeapValidationException() {
        super();
    }

    public NSMeapValidationException(String msg) {
        super(msg);
    }

    public NSMeapValidationException(String msg, Throwable e) {
        super(msg, e);
    }
}
