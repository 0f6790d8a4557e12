/*
 * Extends NSMeapException, so the message constructor also fills that class's public message
 * field.
 */
package com.alritro.meap.core.exception;

public class NSMeapDBFieldException extends NSMeapException {

    private static final long serialVersionUID = -6328047121656335941L;

    public NSMeapDBFieldException() {

    }

    public NSMeapDBFieldException(String detailMessage) {
        super(detailMessage);
    }

}
