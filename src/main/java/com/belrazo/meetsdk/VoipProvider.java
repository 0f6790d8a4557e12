package com.belrazo.meetsdk;

import java.util.List;

public interface VoipProvider {
    /**
     * Qualities run from 0 for Good to 3 for Bad; getValue returns this explicit code, which here
     * equals the ordinal.
     */
    enum VoipQuality
    {
        Good(0),
        Medium(1),
        Weak(2),
        Bad(3), ;

        private int value;

        VoipQuality(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }

        /**
         * This overloads the String valueOf that every Java enum has. Any code outside 0 to 3,
         * such as 7 or -1, maps to Good rather than failing.
         */
        public static VoipQuality valueOf (int value) {
            for (VoipQuality q: VoipQuality.values()) {
                if (q.getValue() == value) {
                    return q;
                }
            }
            return Good;
        }
    }

    /**
     * Pairs a participant with a quality level, as delivered in onVoipQualityUpdated lists.
     */
    class VoipQualityData {
        public Participant participant;
        public VoipQuality quality;
    }

    interface OnVoipEventListener {
        /**
         * Sent active speakers audio level.
         *
         * @param provider An instance of {@link VoipProvider}
         * @param participants A list of active speakers' {@link Participant} object.
         */
        void onActiveSpeakers(VoipProvider provider, List<Participant> participants);

        /**
         * Notification when VoIP got disconnected due to backend reasons.
         * An {@link SessionError} object will be returned back.
         *
         * @param provider An instance of {@link VoipProvider}
         * @param error {@link SessionError} instance
         */
        void onVoipDisconnected(VoipProvider provider, SessionError error);

        void onVoipQualityUpdated(VoipProvider provider, List<VoipQualityData> qualities);
    }

    /**
     * Change the current conference session to mute status
     * @param callback Callback to end the mute process.
     */
    void muteSelf(ApiCallback<Void> callback);

    /**
     * Change the current conference session to unmute status.
     * Once invoked, other attendees may hear you.
     * @param callback Callback to end the unmute process.
     */
    void unmuteSelf(ApiCallback<Void> callback);

    /**
     * Current conference session is in mute status or not.
     * @return true: same as calling {@link #muteSelf(ApiCallback)} before. false: otherwise.
     */
    boolean isMuted();

    /**
     * Quite current VoIP session
     * @param callback Callback to end the Quit voip process.
     */
    void quitVoip(ApiCallback<Void> callback);
}
