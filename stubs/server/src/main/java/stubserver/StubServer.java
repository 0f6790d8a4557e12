package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the company's servers, on this machine (127.0.0.1:18080, where the manifest's meta-data point):
 * the platform gateway (/meap/: one POST a call, answered with a DataBean), the file centre (/filecentre/file),
 * the document preview (/preview/) and two plain web pages ({@link Pages}). It keeps its own state ({@link State})
 * and answers only the calls the app makes.
 */
public final class StubServer {

    public static final int PORT = 18080;

    private static StubServer running;

    private final HttpServer http;
    private final Map<String, java.util.List<Service>> services = new HashMap<>();
    /** Plain handlers of the gateway's "?handler=" calls (sync, echo), by handler name. */
    private final Map<String, com.sun.net.httpserver.HttpHandler> handlers = new HashMap<>();
    public final State state = new State();
    public final FileCentre files = new FileCentre();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        http.createContext("/meap/", this::gateway);
        http.createContext("/filecentre/file", files::handle);
        http.createContext("/preview/", files::preview);
        http.createContext("/Desktop/", BridgePluginHost::handle);
        http.createContext("/common", this::gateway);
        http.createContext("/WebServices/WeatherWS.asmx", WeatherService::handle);
        Pages.serve(http, state);
        http.createContext("/rest/", ex -> service(RestGateway.class).handle(ex));
        http.createContext("/chat/", ex -> ChatDirectory.serve(this, ex));
        http.createContext("/v1/", ex -> ChatRest.serve(this, ex));
        http.createContext("/me/", ex -> ChatFavorites.serve(this, ex));
        http.createContext("/ws/", MapService::handle);
        Services.register(this);
    }

    /** Starts the server once per JVM and gives it; later calls give the running one. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
                running.http.start();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server can't listen on " + PORT, e);
            }
        }
        return running;
    }

    /** The running server's state, fresh: as the server has it when it starts. */
    public static synchronized StubServer reset() {
        StubServer s = start();
        synchronized (s.state) {
            s.state.reset();
            s.files.reset();
            s.services.clear();
            s.handlers.clear();
            Services.register(s);
        }
        return s;
    }

    /** The first registered service of the given class, e.g. to read another area's data. */
    public <T extends Service> T service(Class<T> type) {
        for (java.util.List<Service> list : services.values()) {
            for (Service s : list) {
                if (type.isInstance(s)) {
                    return type.cast(s);
                }
            }
        }
        return null;
    }

    /**
     * Serves methods of one interface, named by its simple name (the part after the last dot). Several services may
     * serve one interface: each answers null for a method that isn't its own.
     */
    public void register(String simpleInterfaceName, Service service) {
        java.util.List<Service> list = services.get(simpleInterfaceName);
        if (list == null) {
            list = new java.util.ArrayList<>();
            services.put(simpleInterfaceName, list);
        }
        list.add(service);
    }

    /** Serves the gateway's "?handler=name" calls. */
    public void handler(String name, com.sun.net.httpserver.HttpHandler handler) {
        handlers.put(name, handler);
    }

    private void gateway(HttpExchange ex) throws IOException {
        com.sun.net.httpserver.HttpHandler handler = handlers.get(query(ex.getRequestURI().getRawQuery()).get("handler"));
        if (handler != null) {
            handler.handle(ex);
            return;
        }
        String reply;
        try {
            Call call = read(ex);
            Bean body = null;
            synchronized (state) {
                java.util.List<Service> list = services.get(call.iface.substring(call.iface.lastIndexOf('.') + 1));
                for (int i = 0; list != null && body == null && i < list.size(); i++) {
                    body = list.get(i).handle(call);
                }
            }
            if (body == null) {
                throw new Fail(404, "未知接口方法 " + call.iface + "." + call.method);
            }
            reply = Bean.reply(0, body);
        } catch (Fail f) {
            reply = Bean.reply(f.code, Bean.error(f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Bean.reply(500, Bean.error("服务器内部错误: " + e));
        }
        send(ex, 200, "application/dataBean", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static Call read(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String appToken = ex.getRequestHeaders().getFirst("appToken");
        byte[] raw = body(ex);
        if (query.containsKey("interface")) {
            JsonObject b = raw.length == 0 ? new JsonObject()
                    : new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            return new Call(query.get("interface"), query.get("method"), query.get("deviceId"), appToken,
                    b.has("b") ? b.getAsJsonArray("b") : null);
        }
        String json = query.containsKey("d") ? query.get("d") : new String(raw, StandardCharsets.UTF_8);
        return Call.parse(new JsonParser().parse(json).getAsJsonObject(), appToken);
    }

    static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("gzip"))
                || "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8.name()),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                q.put(pair, "");
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
        }
        ex.close();
    }
}
