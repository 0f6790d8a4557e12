package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform library's own server calls: the pending instructions of each device
 * (GET ?handler=sync, answered with its "ins" list and then emptied) and the liveness check
 * (?handler=echo, status 201).
 */
public final class MeapServices implements Service {

    private final StubServer server;
    /** Instructions waiting for each device, by device id. */
    private final Map<String, List<Bean>> pending = new LinkedHashMap<>();

    MeapServices(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        MeapServices m = new MeapServices(s);
        s.handler("sync", m::sync);
        s.handler("echo", ex -> StubServer.send(ex, 201, "text/plain", "ok".getBytes(StandardCharsets.UTF_8)));
        s.register("IManager", m);
        s.register("IStatistics", m);
    }

    /** Queues an instruction for the device: its command code, message id and parameter URL. */
    public void instruct(String deviceId, String code, String messageId, String paramUrl) {
        synchronized (server.state) {
            List<Bean> list = pending.get(deviceId);
            if (list == null) {
                list = new ArrayList<>();
                pending.put(deviceId, list);
            }
            list.add(new Bean().put("code", code).put("messageId", messageId).put("paramUrl", paramUrl));
        }
    }

    private void sync(HttpExchange ex) throws IOException {
        StubServer.body(ex);
        String appToken = StubServer.query(ex.getRequestURI().getRawQuery()).get("appToken");
        String reply;
        synchronized (server.state) {
            State.Device device = null;
            for (State.Device d : server.state.devices.values()) {
                if (d.appToken != null && d.appToken.equals(appToken)) {
                    device = d;
                }
            }
            if (device == null) {
                reply = Bean.reply(108, Bean.error("应用令牌无效"));
            } else {
                Bean body = new Bean();
                List<Bean> list = pending.remove(device.id);
                for (Bean ins : list == null ? new ArrayList<Bean>() : list) {
                    body.child("ins", ins);
                }
                reply = Bean.reply(0, body);
            }
        }
        StubServer.send(ex, 200, "application/dataBean", reply.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Bean handle(Call c) {
        return null;
    }
}
