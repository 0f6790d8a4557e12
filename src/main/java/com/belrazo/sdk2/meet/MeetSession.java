package com.belrazo.sdk2.meet;

/**
 * The meet a call has turned into, as the call managers are told of it.
 */
public interface MeetSession {
}
