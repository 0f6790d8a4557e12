package com.alritro.nest.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Keeps the most recent Activity it receives; later getInstance calls return the same instance
 * bound to the Activity they pass in.
 */
public class AudioManagerUtil {
    private Activity activity;
    private static AudioManagerUtil instance = null;
    private AudioManager audioManager = null;

    private AudioManagerUtil(Activity activity) {
        this.activity = activity;
        audioManager = (AudioManager)activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioManagerUtil getInstance(Activity activity) {
        if (instance == null) {
            synchronized (AudioManagerUtil.class) {
                if (instance == null) {
                    instance = new AudioManagerUtil(activity);
                }
            }
        }
        instance.activity = activity;
        return instance;
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * Only switches the speaker on; the mode and volume stream set by setHeadponeModel stay as
     * they are.
     */
    public void setSpeakerphoneModel() {
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Earpiece playback: speaker off, volume keys bound to the voice-call stream, mode set to
     * in-communication.
     */
    public void setHeadponeModel() {
        audioManager.setSpeakerphoneOn(false);
        audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE,
                AudioManager.ROUTE_ALL);
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }
}
