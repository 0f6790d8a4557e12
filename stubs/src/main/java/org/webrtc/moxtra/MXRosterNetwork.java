package org.webrtc.moxtra;

/** Stand-in (native audio engine): a participant's network quality. */
public class MXRosterNetwork {
    public long ssrc;
    public Quality quality = Quality.GOOD;

    /** A network quality by its number, 0 good to 3 bad. */
    public enum Quality {
        GOOD, MEDIUM, WEAK, BAD;

        public int getValue() {
            return ordinal();
        }
    }
}
