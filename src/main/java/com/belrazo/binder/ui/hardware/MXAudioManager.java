package com.belrazo.binder.ui.hardware;

import android.content.Context;
import android.media.AudioManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;

public class MXAudioManager {

    private static final MXAudioManager INSTANCE = new MXAudioManager();

    private boolean started;

    public static MXAudioManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        
    }

    /** The meet's audio has joined: the phone goes in call mode, on the speaker or not as chosen. */
    public void start(boolean speakerOn) {
        started = true;
        audio().setMode(AudioManager.MODE_IN_COMMUNICATION);
        turnOnSpeaker(speakerOn);
    }

    /** The meet's audio has gone: the phone is put back, if start put it in call mode. */
    public void stop() {
        if (started) {
            started = false;
            audio().setMode(AudioManager.MODE_NORMAL);
            turnOnSpeaker(false);
        }
    }

    private AudioManager audio() {
        return (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void turnOnSpeaker(boolean on) {
        audio().setSpeakerphoneOn(on);
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1793));
    }

    public boolean isSpeakerphoneOn() {
        return audio().isSpeakerphoneOn();
    }
}
