package com.belrazo.mxvideo;

/**
 * Stand-in (native video engine): what the engine reports to its user.
 */
public interface IAVProviderSink {
    void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus status, boolean joinedAudioBefore);

    void onAVStatusErrorNotification(int code, int codeType);

    void onAVVideoBroadcasted(int broadcasted, String rosterID);

    void onAVVideoBlockedStatus(boolean isBlocked, String rosterID);

    void onAVVideoSizeChanged(int width, int height, String rosterID);

    void onAVVideoActiveSpeakerChanged(String rosterID);

    void onAVVideoSpotlightChanged(String rosterID);

    void onAVVideoSelfVideoEnabled(boolean isEnabled);
}
