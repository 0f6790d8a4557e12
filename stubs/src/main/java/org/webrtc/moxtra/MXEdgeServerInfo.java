package org.webrtc.moxtra;

/** Stand-in (native audio engine): an edge server of the audio conference. */
public class MXEdgeServerInfo {
    public String avaiabilityZone;
    public String serverAddr;
    public int udpPort;
    public int tcpPort;
}
