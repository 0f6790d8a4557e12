package com.belrazo.meetsdk;

public interface CameraCapture {
    /**
     * Each source carries a fixed int code, Back as 0 and Front as 1, read through getValue, so
     * reordering the constants leaves these codes unchanged.
     */
    enum VideoCaptureSource {
        Back(0),
        Front(1);

        private int value;

        VideoCaptureSource(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * get the camera video tarnsmitting, maybe it will take some seconds.
     * @param source the camera to use, front camera or back camera.
     */
    void switchOnCamera(VideoCaptureSource source, ApiCallback<Void> callback);

    /**
     * Mute camera
     * Those peers will auto refresh the video show
     */
    void switchOffCamera(ApiCallback<Void> callback);

    /**
     * Use the local video track to render my own video on the UI.
     */
    VideoTrack getLocalVideoTrack();

    /**
     * get the current capture source
     * @return Back or Front.
     */
    VideoCaptureSource getCaptureSource();
}
