package com.belrazo.sdk.common;

/**
 * Result sink for an asynchronous request; with T as Void, response is always null.
 */
public interface ApiCallback<T> {

    void onCompleted(T response);

    void onError(int errorCode, String errorMessage);
}
