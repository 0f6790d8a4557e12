/*
 * NSMeapException subclass with only a message constructor; it declares no serialVersionUID of its
 * own.
 */
package com.alritro.meap.core.exception;

/**
 * HttpRequestNullException
 */
public class NSMeapHttpRequsetNullException extends NSMeapException {
    public NSMeapHttpRequsetNullException(String detailMessage) {
        super(detailMessage);
    }
}
