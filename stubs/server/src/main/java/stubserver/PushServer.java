package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the push server that the push engine (com.obvivex.npns) keeps a connection to, on this machine
 * (127.0.0.1:18081, where the manifest's NPNS_SERVERIP_ID and NPNS_TCP_PORT point). One text line a message:
 * the device says {@code HELLO <hid>}, then {@code REG <appId> <accountId>} (answered {@code REGACK <appId> <code>
 * <regId>}; an app id that isn't positive gets code 151), {@code UNREG <appId> <accountId>} ({@code UNREGACK}) and
 * {@code PING} ({@code PONG}); the server sends {@code MSG <appId> <base64 payload>}. A device keeps its
 * registration id per app; messages for a device that isn't connected wait until it says HELLO again.
 */
public final class PushServer {

    public static final int PORT = 18081;
    static final int CODE_INVALID_APPID = 151;

    private static PushServer running;

    private final ServerSocket socket;
    /** "hid/appId" to the registration. */
    private final Map<String, Registration> registrations = new HashMap<>();
    private final Map<String, PrintWriter> online = new HashMap<>();
    private final Map<String, List<String>> waiting = new HashMap<>();
    private final List<Socket> connections = new ArrayList<>();
    private final Map<String, Integer> heartbeats = new HashMap<>();

    private static final class Registration {
        final String hid;
        final int appId;
        final String accountId;
        final String regId;

        Registration(String hid, int appId, String accountId, String regId) {
            this.hid = hid;
            this.appId = appId;
            this.accountId = accountId;
            this.regId = regId;
        }
    }

    private PushServer() throws IOException {
        socket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "push-server");
        accept.setDaemon(true);
        accept.start();
    }

    /** Started with the stand-in server (once per JVM); each reset drops its devices and registrations. */
    static synchronized void register(StubServer s) {
        try {
            if (running == null) {
                running = new PushServer();
            }
        } catch (IOException e) {
            throw new IllegalStateException("push stand-in can't listen on " + PORT, e);
        }
        running.reset();
    }

    public static PushServer running() {
        return running;
    }

    private synchronized void reset() {
        for (Socket c : connections) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        connections.clear();
        registrations.clear();
        online.clear();
        waiting.clear();
        heartbeats.clear();
    }

    /** The company's server sends a message to the app's users: each device registered for the app and account. */
    public synchronized int push(int appId, String accountId, String message) {
        int devices = 0;
        String line = "MSG " + appId + " " + Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8));
        for (Registration r : registrations.values()) {
            if (r.appId == appId && r.accountId.equals(accountId)) {
                devices++;
                PrintWriter out = online.get(r.hid);
                if (out != null) {
                    out.println(line);
                } else {
                    waiting.computeIfAbsent(r.hid, k -> new ArrayList<>()).add(line);
                }
            }
        }
        return devices;
    }

    /** The registration id that the device holds for the app, or null. */
    public synchronized String regId(String hid, int appId) {
        Registration r = registrations.get(hid + "/" + appId);
        return r == null ? null : r.regId;
    }

    /** The devices connected now (their hardware ids). */
    public synchronized List<String> online() {
        return new ArrayList<>(online.keySet());
    }

    /** How many heartbeats the device has sent. */
    public synchronized int heartbeats(String hid) {
        return heartbeats.getOrDefault(hid, 0);
    }

    private void accept() {
        while (true) {
            try {
                Socket c = socket.accept();
                synchronized (this) {
                    connections.add(c);
                }
                Thread t = new Thread(() -> serve(c), "push-device");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket c) {
        String hid = null;
        PrintWriter mine = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(c.getOutputStream(), true)) {
            mine = out;
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.trim().split(" ");
                synchronized (this) {
                    if (w[0].equals("HELLO") && w.length == 2) {
                        hid = w[1];
                        online.put(hid, out);
                        List<String> queued = waiting.remove(hid);
                        if (queued != null) {
                            queued.forEach(out::println);
                        }
                    } else if (hid == null) {
                        out.println("ERROR hello first");
                    } else if (w[0].equals("REG") && w.length == 3) {
                        int appId = Integer.parseInt(w[1]);
                        if (appId <= 0) {
                            out.println("REGACK " + appId + " " + CODE_INVALID_APPID + " -");
                            continue;
                        }
                        Registration r = registrations.get(hid + "/" + appId);
                        if (r == null || !r.accountId.equals(w[2])) {
                            r = new Registration(hid, appId, w[2], UUID.randomUUID().toString().replace("-", ""));
                            registrations.put(hid + "/" + appId, r);
                        }
                        out.println("REGACK " + appId + " 0 " + r.regId);
                    } else if (w[0].equals("UNREG") && w.length == 3) {
                        Registration r = registrations.remove(hid + "/" + w[1]);
                        out.println("UNREGACK " + w[1] + " 0 " + (r == null ? "-" : r.regId));
                    } else if (w[0].equals("PING")) {
                        heartbeats.merge(hid, 1, Integer::sum);
                        out.println("PONG");
                    } else {
                        out.println("ERROR " + line);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // the device went away
        } finally {
            synchronized (this) {
                if (hid != null && online.get(hid) == mine) {
                    online.remove(hid);
                }
                connections.remove(c);
            }
        }
    }
}
