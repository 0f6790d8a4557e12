package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.binder.ui.call.CallView;
import com.belrazo.sdk2.meet.Session;

/**
 * The audio call screen, as its presenter drives it: besides a call's view, the call's session
 * when it is created, and the dial tones.
 */
public interface AudioCallView extends CallView {

    void onCallCreated(Session session);

    void callDtmf(String dtmf);

    void playTone(int tone, int durationMs);

    void stopTone();
}
