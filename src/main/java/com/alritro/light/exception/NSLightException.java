package com.alritro.light.exception;

/**
 * A class represents an exception. Light app load exception.
 *
 */
public class NSLightException extends Exception {

}
