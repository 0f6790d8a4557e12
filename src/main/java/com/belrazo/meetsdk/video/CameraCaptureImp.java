/*
 * Implements CameraCapture by asking the AV provider to start or stop local video and finishing
 * the caller's callback later, when setLocalVideoTrack or onCameraError is called. At most one
 * switch-on and one switch-off callback are held; a newer request replaces an unfinished one
 * without calling it. The public CameraCapture methods check isComponentValid first and report
 * null or a failure when the component is not valid.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.util.Log;

public class CameraCaptureImp implements CameraCapture {
    private static final String TAG = CameraCaptureImp.class.getSimpleName();

    /**
     * Front until switchOnCamera sets another source.
     */
    private VideoCaptureSource captureSource = VideoCaptureSource.Front;
    private VideoTrack localVideoTrack;

    private MxVideoProviderImp videoComponent;

    private ApiCallback<Void> pendingOnCallback, pendingOffCallback;


    public CameraCaptureImp(MxVideoProviderImp videoComponent) {
        this.videoComponent = videoComponent;
    }

    @Override
    public VideoCaptureSource getCaptureSource() {
        if(!videoComponent.isComponentValid())
            return null;
        return captureSource;
    }

    @Override
    public VideoTrack getLocalVideoTrack() {
        if(!videoComponent.isComponentValid())
            return null;
        return localVideoTrack;
    }

    /**
     * A non-null track completes the pending switch-on callback and a null track completes the
     * pending switch-off callback, each only once.
     */
    public void setLocalVideoTrack(VideoTrack videoTrack) {
        this.localVideoTrack = videoTrack;
        if(videoTrack != null && pendingOnCallback != null) {
            pendingOnCallback.onCompleted(null);
            pendingOnCallback = null;
        }

        if(videoTrack == null && pendingOffCallback != null) {
            pendingOffCallback.onCompleted(null);
            pendingOffCallback = null;
        }
    }

    @Override
    public void switchOnCamera(VideoCaptureSource captureSource, ApiCallback<Void> callback) {
        if(!videoComponent.isComponentValid()) {
            if(callback != null)
                callback.onFailed(SessionErrorImp.getError(260));
            Log.e(TAG, "Video component not valid");
            return;
        }

        // Stored before starting so getCaptureSource reports the requested source even before the
        // track arrives.
        this.captureSource = captureSource;
        this.pendingOnCallback = callback;

        videoComponent.getAvProvider().startMyVideo(this.captureSource.getValue());

    }

    /**
     * Neither argument is used; any camera error fails the pending switch-on callback and leaves a
     * pending switch-off callback untouched.
     */
    public void onCameraError(int result, int errorCode) {
        if(pendingOnCallback != null) {
            pendingOnCallback.onFailed(SessionErrorImp.getError(1283));
            pendingOnCallback = null;
        }
    }

    @Override
    public void switchOffCamera(ApiCallback<Void> callback) {
        if(!videoComponent.isComponentValid()) {
            if(callback != null)
                callback.onFailed(SessionErrorImp.getError(260));
            Log.e(TAG, "Video component not valid");
            return;
        }

        // Switching off is refused when no track has arrived.
        if(localVideoTrack == null) {
            if(callback != null)
                callback.onFailed(SessionErrorImp.getError(1284));
            Log.e(TAG, "Video camera has not been turned on");
            return;
        }

        this.pendingOffCallback = callback;

        videoComponent.getAvProvider().stopMyVideo();
    }
}
