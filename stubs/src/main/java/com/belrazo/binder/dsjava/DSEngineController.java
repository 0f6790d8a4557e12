package com.belrazo.binder.dsjava;

import android.graphics.Rect;
import android.view.View;

import com.belrazo.mxtp.MXNetworkProxy;

import java.util.List;

/**
 * Stand-in for the native desktop-share engine (screen capture and the sharing server can't be
 * had here): starting or joining a share reports it connected, stopping reports it disconnected;
 * no screen is captured or shown.
 */
public class DSEngineController {
    private static DSEngineController sInst;
    private IDSProviderSink sink;
    private boolean inited;

    public interface IDSEngineReleaseSink {
        void OnDSEngineStopped();
    }

    public interface IDSProviderSink {
        void onDSStopped();

        void OnConnected();

        void OnDisconnected();

        void OnProxyFailed();

        void OnMointorShared(DSDefines.MX_MONITOR monInfo, int[] pMonBmpBuf);

        void OnMonitorUnshared(DSDefines.MX_MONITOR sMonitor);

        void OnMointorUpdatedWithBuf(DSDefines.MX_MONITOR monInfo, Rect updateRc, int[] pMonBmpBuf);

        void OnMouseUpdate(DSDefines.MX_MOUSEINFO pMouseInfo);
    }

    public static synchronized DSEngineController getDSEngineInst() {
        if (sInst == null) {
            sInst = new DSEngineController();
        }
        return sInst;
    }

    public static synchronized boolean releaseDSEngineInst(IDSEngineReleaseSink sink) {
        if (sInst == null) {
            return false;
        }
        sInst.inited = false;
        sInst = null;
        if (sink != null) {
            sink.OnDSEngineStopped();
        }
        return true;
    }

    public void setSink(IDSProviderSink sink) {
        this.sink = sink;
    }

    public boolean isInited() {
        return inited;
    }

    public void StartDS(DSDefines.MX_DESKTOPSHARINGCONFIG config, MXNetworkProxy proxy) {
        inited = true;
        if (sink != null) {
            sink.OnConnected();
        }
    }

    public void JoinDS(DSDefines.MX_DESKTOPSHARINGCONFIG config, MXNetworkProxy proxy) {
        StartDS(config, proxy);
    }

    public void stopDesktopShare() {
        inited = false;
        if (sink != null) {
            sink.onDSStopped();
        }
    }

    public void startCapture(View view) {
    }

    public void pauseCapture() {
    }

    public void resumeCapture() {
    }

    public void onViewChanged(View view) {
    }

    public void refreshSharingInfo() {
    }

    public void setIgnoredViews(List<String> views) {
    }
}
