package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in server: one gateway call as the app sends it (head: interface, method, device id; body: parameters). */
public final class Call {

    public final String iface;
    public final String method;
    public final String deviceId;
    public final String appToken;
    /** Body parameters by name without type suffix; multi-valued and nested ones as their JSON text. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Nested body elements by name (e.g. a list of child beans), as sent. */
    public final Map<String, JsonElement> children = new LinkedHashMap<>();

    Call(String iface, String method, String deviceId, String appToken, JsonArray body) {
        this.iface = iface;
        this.method = method;
        this.deviceId = deviceId;
        this.appToken = appToken;
        if (body != null) {
            for (JsonElement part : body) {
                for (Map.Entry<String, JsonElement> e : part.getAsJsonObject().entrySet()) {
                    String k = e.getKey();
                    int dot = k.lastIndexOf('.');
                    if (dot > 0 && k.length() - dot == 2) {
                        params.put(k.substring(0, dot), Bean.text(e.getValue()));
                    } else {
                        children.put(k, e.getValue());
                    }
                }
            }
        }
    }

    /** A required parameter, or the call fails with code 1 as a missing argument. */
    public String need(String name) {
        String v = params.get(name);
        if (v == null) {
            throw new Fail(1, "缺少参数 " + name);
        }
        return v;
    }

    public String get(String name) {
        return params.get(name);
    }

    public int getInt(String name, int def) {
        String v = params.get(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Call parse(JsonObject req, String appToken) {
        JsonArray parts = req.getAsJsonArray("req");
        JsonObject head = null;
        JsonArray body = null;
        for (JsonElement p : parts) {
            JsonObject o = p.getAsJsonObject();
            if (o.has("h")) {
                head = o.getAsJsonArray("h").get(0).getAsJsonObject();
            }
            if (o.has("b")) {
                body = o.getAsJsonArray("b");
            }
        }
        return new Call(Bean.text(head.get("interface.s")), Bean.text(head.get("method.s")),
                Bean.text(head.get("deviceId.s")), appToken, body);
    }
}
