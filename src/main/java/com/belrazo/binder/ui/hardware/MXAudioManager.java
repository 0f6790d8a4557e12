package com.belrazo.binder.ui.hardware;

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
}
