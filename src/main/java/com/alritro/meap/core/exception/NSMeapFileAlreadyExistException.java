/*
 * NSMeapException subclass whose only constructor takes a message, which also fills the inherited
 * message field.
 */
package com.alritro.meap.core.exception;

public class NSMeapFileAlreadyExistException extends NSMeapException {

    private static final long serialVersionUID = 1L;

    public NSMeapFileAlreadyExistException(String message) {
        super(message);
    }

}
