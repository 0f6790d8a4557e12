package com.belrazo.meetsdk;

/**
 * The meet SDK's callback: onCompleted with the result, or onFailed with the session error.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onFailed(SessionError error);
}
