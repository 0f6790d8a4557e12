package com.belrazo.meetsdk;

/**
 * An error of a meet session: its code and message.
 */
public interface SessionError {
    int getErrorCode();
    String getErrorMessage();
}
