package org.webrtc.moxtra;

import java.util.ArrayList;
import java.util.List;

/** Stand-in (native audio engine): the audio conference to join. */
public class MXAudioConfConfig {
    public boolean isMute;
    public String meetId;
    public String token;
    public String serverUrl;
    public String serverAddr;
    public String rosterId;
    public int udpPort;
    public int tcpPort;
    public String zone;
    public final List<MXEdgeServerInfo> edgeServers = new ArrayList<>();

    public void addEdgeServer(MXEdgeServerInfo info) {
        edgeServers.add(info);
    }
}
