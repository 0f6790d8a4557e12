package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.call.CallView;
import com.belrazo.sdk2.meet.Session;

/**
 * The phone call screen, as its presenter drives it: besides a call's view, the call's session
 * when it is created, a call that could not be placed, and the keypad's tones.
 */
public interface UCCallView extends CallView {

    void onCallCreated(Session session);

    void onCallFailed();

    void callDtmf(String c);

    void playTone(int tone, int durationMs);

    void stopTone();
}
