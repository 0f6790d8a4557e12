package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Keeps the meet that is ringing on this device, so that a second ring waits for it. The ring
 * screen (MeetRingActivity) is not in the build, so nothing rings here yet.
 */
public class RingManager {

    /**
     * Why the device rings: an invitation to a meet, or a one-to-one call.
     */
    public enum RingType {
        MEET,
        CALL
    }

    private static final RingManager INSTANCE = new RingManager();

    private UserBinder lastRingCall;

    public static RingManager getInstance() {
        return INSTANCE;
    }

    public UserBinder getLastRingCall() {
        return lastRingCall;
    }
}
