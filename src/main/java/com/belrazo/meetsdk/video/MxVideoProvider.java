/*
 * The SDK's internal side of a meet's video, on top of the public VideoProvider. It covers camera
 * capture, the video tracks and the spotlighted one, leaving video with a callback, the underlying
 * audio-video provider, and a listener told when video is left.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.mxvideo.IAVProvider;
import java.util.List;

/**
 * The SDK's side of a meet's video.
 */
public interface MxVideoProvider extends VideoProvider {
    CameraCapture getCameraCapture();
    VideoTrack getSpotlightVideoTrack();
    List<VideoTrack> getVideoTracks();
    void quitVideo(ApiCallback<Void> callback);
    void setSpotlightVideoTrack(VideoTrack track, ApiCallback<Void> callback);
    IAVProvider getAvProvider();
    void setOnLeftListener(MxVideoProvider.OnVideoLeftListener listener);
    void postLogToServer(String log);

    interface OnVideoLeftListener {
        void onVideoLeft(VideoProvider videoProvider);
    }
}
