package org.webrtc.moxtra;

/** Stand-in (native audio engine): what the engine reports. */
public interface MXRTCMediaModelCallback {
    void onACStreamStatusJoining();

    void onACStreamStatusJoined();

    void onACStreamStatusLeft();

    void onACStreamStatusError(int statusCode, int codeType);

    void onACStreamActivedSpeakers(long[] ssrcs);

    void onACNetworkIndication(int connType, int latency, int lossRate);

    void onACRostersNetwork(MXRosterNetwork[] mxRosterNetworks);

    void onACDeviceVolumeLevel(long speakerLevel, long micphoneLevel);
}
