/*
 * Listens for the end of a screen share: either a plain stop, or a disconnect that carries the
 * session error.
 */
package com.belrazo.meetsdk;

/**
 * Sharing the screen in a meet.
 */
public interface ScreenShareProvider {

    interface OnScreenShareEventListener {
        void onScreenShareStopped(ScreenShareProvider screenShareProvider);

        void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError sessionError);
    }
}
