/*
 * Base checked exception that keeps public message, detail and server code fields beside the
 * Throwable message, and prints all three joined by "||".
 */
package com.alritro.meap.core.exception;

/**
 * MeapCore异常
 */
public class NSMeapException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Set by the one- and three-argument constructors; the no-arg constructor leaves it null.
     */
    public String message;
    public String detail;
    /**
     * Stays 0 unless the three-argument constructor is used.
     */
    public int serverCode;

    public NSMeapException() {
        super();
    }

    public NSMeapException(String detailMessage) {
        super(detailMessage);
        message = detailMessage;
    }

    public NSMeapException(int serverCode, String detail, String message) {
        super(message);
        this.serverCode = serverCode;
        this.detail = detail;
        this.message = message;
    }

    @Override
    public String toString() {
        // For example, code 500, detail "x" and message "y" give "500||x||y"; fields never set
        // print as null or 0.
        return serverCode + "||" + detail + "||" + message;
    }
}
