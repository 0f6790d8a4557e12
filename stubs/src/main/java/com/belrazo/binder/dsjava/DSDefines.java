package com.belrazo.binder.dsjava;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Stand-in for the native desktop-share engine's structures (the engine can't be had).
 */
public class DSDefines {

    public static class MX_DESKTOPSHARINGCONFIG {
        public String ServerAddr;
        public int Port;
        public String DSId;
        public String Token;
        public String RosterId;
        public boolean IsPresenter;
    }

    public static class MX_MONITOR {
        public int MonitorId;
        public String MonitorName;
        public Rect rcMonitor;
        public int bitsPixel;
        public String DeviceId;
        public String DeviceName;
    }

    public static class MX_SIZE {
        public int cx;
        public int cy;
    }

    public static class MX_CURSORINFO {
        public int[] pDataBits;
        public MX_SIZE szSize = new MX_SIZE();
        public int nDataSize;
        public int nDataType;
        public Point ptHotSpot;
    }

    public static class MX_MOUSEINFO {
        public Point mousePoint;
        public int monitorId;
        public MX_CURSORINFO cursorInfo;
    }
}
