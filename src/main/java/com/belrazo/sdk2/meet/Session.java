package com.belrazo.sdk2.meet;

/**
 * A session of the SDK handed to a call screen when its call is created (a call session).
 */
public interface Session {
}
