/*
 * Gives a meet's camera capture and lets the caller quit video with a callback. The listener hears
 * about tracks being added or removed and about changes in a track's size or stuck state. It also
 * hears about changes of the active speaker or spotlight track, and about a disconnect together
 * with its error.
 */
package com.belrazo.meetsdk;

/**
 * The video of a meet.
 */
public interface VideoProvider {

    CameraCapture getCameraCapture();

    void quitVideo(ApiCallback<Void> callback);

    interface OnVideoEventListener {
        void onVideoDisconnected(VideoProvider videoProvider, SessionError sessionError);

        void onVideoTrackStuckStatusChanged(VideoProvider videoProvider, VideoTrack videoTrack, boolean enabled);

        void onVideoTrackDimensionChanged(VideoProvider videoProvider, VideoTrack videoTrack, VideoTrack.VideoDimension videoDimension);

        void onActiveSpeakerVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack);

        void onSpotlightVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack);

        void onVideoTrackAdded(VideoProvider videoProvider, VideoTrack videoTrack);

        void onVideoTrackRemoved(VideoProvider videoProvider, VideoTrack videoTrack);
    }
}
