/*
 * Represents one video stream and its sender. A track is attached to a RenderViewGroup at a chosen
 * quality and detached from that same view. Its type tells a local track from a remote one.
 */
package com.belrazo.meetsdk;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;

/**
 * A participant's video in a meet.
 */
public interface VideoTrack {
    VideoTrackType getType();
    VideoDimension getVideoDimension();
    boolean isVideoStuck();
    void attach(RenderViewGroup view, VideoQuality videoQuality);
    void detach(RenderViewGroup view);
    Participant getSender();

    enum VideoTrackType { Local, Remote }

    enum VideoQuality { Low, Standard, High }

    class VideoDimension {
        /**
         * Plain public mutable fields with no checks; both are 0 until set.
         */
        public int width;
        public int height;
    }
}
