package com.belrazo.mxvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

/**
 * Stand-in for the native video engine (camera capture, encoding and the video server can't be
 * had here): a joined call is reported joined to the sink and shows no video; leaving reports left;
 * one's camera switched on or off is reported enabled or not, and one's video broadcast or not.
 * As the native engine does, the join's and the camera's reports come after the call has returned,
 * posted to the main thread.
 */
public class MXAVProvider implements IAVProvider {
    private static MXAVProvider sInst;
    private final IAVProviderSink sink;
    private String rosterId;
    private final Handler main = new Handler(Looper.getMainLooper());

    private MXAVProvider(IAVProviderSink sink) {
        this.sink = sink;
    }

    public static boolean createInst(Context context, IAVProviderSink sink) {
        sInst = new MXAVProvider(sink);
        return true;
    }

    public static MXAVProvider getInst() {
        return sInst;
    }

    public static void releaseInst() {
        sInst = null;
    }

    @Override
    public void joinVideo(IMXAVConfig.MXAVVideoConfConfig config, MXNetworkProxy proxy) {
        rosterId = config.rosterId;
        main.post(() -> sink.onAVStatusNotification(IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined, false));
    }

    @Override
    public void leaveVideo() {
        sink.onAVStatusNotification(IMXAVConfig.MXAVVideoStatus.kAVVideoStatusLeft, false);
    }

    @Override
    public void setSpotlight(String rosterId) {
        sink.onAVVideoSpotlightChanged(rosterId);
    }

    @Override
    public void requestVideo(String rosterId, IMXAVConfig.MXAVMeetVideoQuality quality, ViewGroup view) {
    }

    @Override
    public void reRequestVideo(String rosterId, IMXAVConfig.MXAVMeetVideoQuality quality, ViewGroup view) {
    }

    @Override
    public void unRequestVideo(String rosterId, ViewGroup view) {
    }

    @Override
    public void startMyVideo(int cameraId) {
        main.post(() -> {
            sink.onAVVideoSelfVideoEnabled(true);
            sink.onAVVideoBroadcasted(1, rosterId);
        });
    }

    @Override
    public void stopMyVideo() {
        main.post(() -> {
            sink.onAVVideoSelfVideoEnabled(false);
            sink.onAVVideoBroadcasted(0, rosterId);
        });
    }

    @Override
    public void setNativeLogLevel(MXLogLevel level) {
    }

    @Override
    public void setOnNativeLogListener(OnNativeLogListener listener) {
    }

    @Override
    public void setOnServerLogListener(OnServerLogListener listener) {
    }
}
