package com.belrazo.meetsdk.internal;

/**
 * A part of a meet session (audio, video, chat, screen or file sharing) that the session tells
 * about its connection and cleans up.
 */
public interface MxComponent {
    boolean isComponentValid();

    void cleanup();

    void onSessionReconnecting();

    void onSessionReconnected();

    void onSessionReconnectingTimeout();

    void postLogToServer(String log);
}
