// Stands in for the push engine (native libnpns) behind com.obvivex.npns.jni.NpnsEngineAdapter, as a Robolectric
// shadow of its native methods: a client of the push server stand-in (stubserver.PushServer) over one text line a
// message, calling back into the platform through NpnsPlatformAdapter as the engine does.
package stubnative;

import com.obvivex.npns.jni.NpnsEngineAdapter;
import com.obvivex.npns.jni.NpnsPlatformAdapter;
import com.obvivex.npns.struct.SHpnsRegInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(NpnsEngineAdapter.class)
public class ShadowNpnsEngineAdapter {

    /** Engine states that nmsGetStatus reports. */
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_ONLINE = 1;

    private static final int REG_ACK = 1;
    private static final int UNREG_ACK = 3;
    private static final int TIMER_HEART_BEAT = 0;
    private static final int TIMER_CONNECTION = 1;
    private static final int RECONNECT_SECONDS = 30;
    private static final int NETWORK_ACTIVE = 65536;
    private static final int NETWORK_LOST = 131072;

    private final Map<Integer, String> regIds = new ConcurrentHashMap<>();
    private String dns = "";
    private String host = "";
    private int port;
    private String hid;
    private volatile Socket socket;
    private volatile PrintWriter out;
    private volatile boolean destroyed;

    @Implementation
    protected void nmSystemInit() {
        dns = NpnsPlatformAdapter.adpterGetDNSHost();
        host = NpnsPlatformAdapter.adpterGetServerIp();
        port = NpnsPlatformAdapter.adpterGetServerTcpPort();
        hid = readHid();
        connect();
    }

    @Implementation
    protected void nmsSendAuthReqToEngine(int appId, String accountId) {
        send("REG " + appId + " " + accountId);
    }

    @Implementation
    protected void nmsSendUnReqToEngine(int appId, String accountId) {
        send("UNREG " + appId + " " + accountId);
    }

    @Implementation
    protected String nmsQueryRegIdViaAppId(int appId) {
        String regId = regIds.get(appId);
        return regId == null ? "" : regId;
    }

    /** A timer that the platform fired (holding its wake lock for the engine): handled, then the lock let go. */
    @Implementation
    protected void nmsSendTimerMsgToEngine(int timerId) {
        if (timerId == TIMER_HEART_BEAT) {
            send("PING");
        } else if (timerId == TIMER_CONNECTION && out == null) {
            connect();
        }
        NpnsPlatformAdapter.nmsReleaseWeakupLock(0);
    }

    @Implementation
    protected void nmsProcessNetworkStatechanged(int state) {
        if ((state & NETWORK_LOST) != 0) {
            disconnect();
        } else if ((state & NETWORK_ACTIVE) != 0 && out == null) {
            connect();
        }
    }

    /** The arguments as the push client passes them: dns, ip, udp port, udp port count, tcp port, tcp-only changed. */
    @Implementation
    protected void nmsRestPushSeverInfo(String newDns, String ip, int udpPort, int udpPortNum, int tcpPort,
                                        boolean tcpOnlyChanged) {
        dns = newDns == null ? "" : newDns;
        host = ip == null ? "" : ip;
        if (tcpPort > 0) {
            port = tcpPort;
        }
        disconnect();
        connect();
    }

    @Implementation
    protected void nmsProcessDnsResult(int ip) {
        host = ((ip >>> 24) & 255) + "." + ((ip >>> 16) & 255) + "." + ((ip >>> 8) & 255) + "." + (ip & 255);
        connect();
    }

    @Implementation
    protected void nmsSystemDestroy() {
        destroyed = true;
        disconnect();
    }

    @Implementation
    protected int nmsGetStatus() {
        return out != null ? STATUS_ONLINE : STATUS_OFFLINE;
    }

    @Implementation
    protected String nmsGetHID() {
        return hid;
    }

    @Implementation
    protected String nmsGetServiceIp() {
        return host;
    }

    @Implementation
    protected String nmsGetServiceDns() {
        return dns;
    }

    @Implementation
    protected int nmsGetServerPort() {
        return port;
    }

    @Implementation
    protected int nmsGetchannelId() {
        return NpnsPlatformAdapter.adpterGetChannelID();
    }

    @Implementation
    protected String nmsGetVersion() {
        return "stand-in";
    }

    /** The device's hardware id, kept in the engine's data folder so that it stays the same across starts. */
    private static String readHid() {
        File file = new File(NpnsPlatformAdapter.getLocalDataPath(), "npns_hid");
        try {
            if (file.exists()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            }
            String imei = NpnsPlatformAdapter.getIMEI();
            String id = imei.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : imei;
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
            return id;
        } catch (IOException e) {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }

    private synchronized void connect() {
        if (destroyed || out != null) {
            return;
        }
        if (host.isEmpty() && !dns.isEmpty()) {
            NpnsPlatformAdapter.getIpViaDNS(dns);
            return;
        }
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), 5000);
            socket = s;
            out = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            out.println("HELLO " + hid);
            Thread reader = new Thread(() -> read(s), "npns-engine");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException | IllegalArgumentException e) {
            NpnsPlatformAdapter.postNetError(1);
            NpnsPlatformAdapter.nmsSetTimer(TIMER_CONNECTION, RECONNECT_SECONDS);
        }
    }

    private synchronized void disconnect() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized void send(String line) {
        if (out == null) {
            connect();
        }
        if (out != null) {
            out.println(line);
        }
    }

    private void read(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.split(" ");
                if ((w[0].equals("REGACK") || w[0].equals("UNREGACK")) && w.length == 4) {
                    int appId = Integer.parseInt(w[1]);
                    int code = Integer.parseInt(w[2]);
                    boolean reg = w[0].equals("REGACK");
                    if (code == 0 && reg) {
                        regIds.put(appId, w[3]);
                    } else if (code == 0) {
                        regIds.remove(appId);
                    }
                    NpnsPlatformAdapter.SendNotificationToNS(info(reg ? REG_ACK : UNREG_ACK, appId, code,
                            "-".equals(w[3]) ? "" : w[3], null));
                } else if (w[0].equals("MSG") && w.length == 3) {
                    NpnsPlatformAdapter.ProcessNotification(info(0, Integer.parseInt(w[1]), 0, null,
                            new String(Base64.getDecoder().decode(w[2]), StandardCharsets.UTF_8)));
                }
            }
        } catch (IOException | RuntimeException e) {
            // connection closed
        }
        synchronized (this) {
            if (socket == s) {
                socket = null;
                out = null;
                if (!destroyed) {
                    NpnsPlatformAdapter.nmsSetTimer(TIMER_CONNECTION, RECONNECT_SECONDS);
                }
            }
        }
    }

    private static SHpnsRegInfo info(int msgId, int appId, int code, String regId, String payload) {
        SHpnsRegInfo info = new SHpnsRegInfo();
        info.appid = appId;
        info.code = code;
        info.setMsgId(msgId);
        info.setRegId(regId);
        info.setPayLoad(payload);
        return info;
    }
}
