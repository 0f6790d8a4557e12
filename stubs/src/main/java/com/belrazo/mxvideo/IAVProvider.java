package com.belrazo.mxvideo;

import android.view.ViewGroup;

import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

/**
 * Stand-in (native video engine): the calls made on the engine.
 */
public interface IAVProvider {
    void joinVideo(IMXAVConfig.MXAVVideoConfConfig config, MXNetworkProxy proxy);

    void leaveVideo();

    void setSpotlight(String rosterId);

    void requestVideo(String rosterId, IMXAVConfig.MXAVMeetVideoQuality quality, ViewGroup view);

    void reRequestVideo(String rosterId, IMXAVConfig.MXAVMeetVideoQuality quality, ViewGroup view);

    void unRequestVideo(String rosterId, ViewGroup view);

    void startMyVideo(int cameraId);

    void stopMyVideo();

    void setNativeLogLevel(MXLogLevel level);

    void setOnNativeLogListener(OnNativeLogListener listener);

    void setOnServerLogListener(OnServerLogListener listener);
}
