package com.belrazo.binder.ui.hardware;

import android.content.Context;
import android.media.AudioManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;

public class MXAudioManager {

    private static final MXAudioManager INSTANCE = new MXAudioManager();

    public static MXAudioManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        
    }

    public void start(boolean arg0) {
        
    }

    public void stop() {
        
    }

    private AudioManager audio() {
        return (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void turnOnSpeaker(boolean on) {
        audio().setSpeakerphoneOn(on);
    }

    public boolean isSpeakerphoneOn() {
        return audio().isSpeakerphoneOn();
    }
}
