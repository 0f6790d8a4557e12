package com.belrazo.sdk2.meet;

/**
 * An audio call, as the meet manager checks it.
 */
public interface AudioCallSession {
    boolean isInCall();
}
