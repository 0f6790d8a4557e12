package org.webrtc.moxtra;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

/**
 * Stand-in for the native audio conference engine (microphone, codec and audio server can't be
 * had here): joining reports joining then joined, leaving reports left (later, from the
 * engine's loop), and mute is kept.
 */
public class MXRTCMediaModel {
    private static MXRTCMediaModel sInst;
    private MXRTCMediaModelCallback callback;
    private boolean muted;
    private long ssrc;

    public static class MXRTCExcpetion extends Exception {
        public MXRTCExcpetion(String message) {
            super(message);
        }
    }

    public static boolean createInst(Context context) throws MXRTCExcpetion {
        sInst = new MXRTCMediaModel();
        return true;
    }

    public static MXRTCMediaModel getInst() {
        return sInst;
    }

    public static void releaseInst() {
        sInst = null;
    }

    public void setCallback(MXRTCMediaModelCallback callback) {
        this.callback = callback;
    }

    public void joinAudioConference(MXAudioConfConfig config, MXNetworkProxy proxy) {
        muted = config.isMute;
        ssrc = config.rosterId != null ? config.rosterId.hashCode() & 0xffffffffL : 0;
        if (callback != null) {
            callback.onACStreamStatusJoining();
            callback.onACStreamStatusJoined();
        }
    }

    /** The engine reports "left" from its own loop, after the call returns (to the callback then set). */
    public void leaveAudioConference() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onACStreamStatusLeft();
                }
            }
        });
    }

    public long getSSRC() {
        return ssrc;
    }

    public boolean isMuted() {
        return muted;
    }

    public void muteAudio() {
        muted = true;
    }

    public void unmuteAudio() {
        muted = false;
    }

    /** No telephone line here: a tone is never sent. */
    public boolean sendDTMF(char tone) {
        return false;
    }

    public void setNativeLogLevel(MXLogLevel level) {
    }

    public void setOnNativeLogListener(OnNativeLogListener listener) {
    }

    public void setOnServerLogListener(OnServerLogListener listener) {
    }
}
