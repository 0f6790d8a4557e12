package com.belrazo.mxvideo;

/**
 * Stand-in for the native video engine's configuration types (the engine can't be had).
 */
public interface IMXAVConfig {

    enum MXAVMeetVideoQuality {
        Low, Standard, High
    }

    enum MXAVVideoStatus {
        kAVVideoStatusJoining, kAVVideoStatusJoined, kAVVideoStatusLeft
    }

    class MXAVVideoConfConfig {
        public String meetId;
        public String serverUrl;
        public String serverAddr;
        public String token;
        public String rosterId;
        public int udpPort;
        public int tcpPort;
        public boolean isBroadcast;
        public boolean isPresenter;
        public MXAVMeetVideoQuality quality = MXAVMeetVideoQuality.Standard;
    }
}
