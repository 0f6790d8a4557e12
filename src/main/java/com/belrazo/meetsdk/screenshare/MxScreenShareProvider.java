/*
 * The SDK's internal screen-share contract on top of the public ScreenShareProvider. It starts,
 * pauses, resumes and ends sharing, builds the fragment or view that shows it, and pushes monitor
 * pixels and mouse moves to a data listener. Pause and resume take a broadcast flag and report
 * through ApiCallback, and a separate lifecycle listener hears when sharing stops.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;
import java.util.List;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * The SDK's side of sharing the screen in a meet.
 */
public interface MxScreenShareProvider extends ScreenShareProvider {
    void postLogToServer(String logMsg);
    void init();
    void quitShare(ApiCallback<Void> quitCallBack);
    void forceEndShare(ApiCallback<Void> forceEndCallBack);
    Fragment createScreenShareFragment();
    ViewGroup createScreenShareView(Context context);
    void setIgnoreViews(List<String> views);
    void pauseShare(boolean broadcast, ApiCallback<Void> result);
    void resumeShare(boolean broadcast, ApiCallback<Void> result);
    void setScreenShareEventListener(MxScreenShareProvider.MxOnScreenShareEventListener screenShareEventListener);
    void setDataEventListener(MxScreenShareProvider.OnDataEventListener dataEventListener);
    void OnDSEngineStopped();
    void refreshSharingInfo();
    Bitmap getMonitorBitmap();
    void setOnLifeCycleEventListener(MxScreenShareProvider.OnLifeCycleEventListener lifeCycle);

    interface MxOnScreenShareEventListener {
        void onScreenSharePaused(ScreenShareProvider screenShareProvider);

        void onScreenShareResumed(ScreenShareProvider screenShareProvider);
    }

    interface OnDataEventListener {
        /**
         * As ScreenShareContainerView reads them, on share the pixels fill the monitor's whole
         * rectangle row by row, and on update they fill only the updated rectangle, with its width
         * as the row stride.
         */
        void onMonitorShared(Monitor monitor, int[] pixels);

        void onMonitorUnShared(Monitor monitor);

        void onMonitorUpdated(Monitor monitor, Rect updated, int[] pixels);

        void onMouseUpdate(MouseInfo mouseInfo);
    }

    interface OnLifeCycleEventListener {
        void onScreenShareStopped();
    }

    enum ScreenShareStatus { Started, Paused, Resumed, Stopped }

    class Monitor {
        public int id;
        public String name;
        /**
         * The monitor's bounds; ScreenShareContainerView sizes its bitmap from this width and
         * height and ignores a share whose rectangle is null or empty.
         */
        public Rect rcMonitor;
        public int bitPixel;
        public String deviceId;
        public String deviceName;
    }

    class MonitorBitmapData {
        public Monitor mon;
        public Bitmap bmp;
    }

    class MouseInfo {
        public Point mousePos;
        public int monitorId;
        public CursorInfo cursor;
    }

    class CursorInfo {
        public int[] arrDataBits;
        public int cx;
        public int cy;
        public int nDataSize;
        public int nDataType;
        public Point ptHotspot;
    }
}
