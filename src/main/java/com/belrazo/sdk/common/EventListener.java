package com.belrazo.sdk.common;

/**
 * Single-method listener; T is the type of the event passed to onEvent.
 */
public interface EventListener<T> {
    void onEvent(final T event);
}
