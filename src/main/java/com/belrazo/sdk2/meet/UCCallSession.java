package com.belrazo.sdk2.meet;

import com.belrazo.sdk2.meet.model.Call;

/**
 * A phone (UC) call, as the meet manager checks it.
 */
public interface UCCallSession {
    boolean isInCall();

    Call getCall();
}
