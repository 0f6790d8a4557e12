package com.belrazo.binder.ui.vo;

/**
 * Where an audio message of the chat is: idle, being recorded, playing, or downloading.
 */
public enum AudioFeedState {
    NORMAL,
    RECORDING,
    PLAYING,
    DOWNLOAD
}
