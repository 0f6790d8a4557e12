package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in server: one element of the gateway's DataBean JSON, {"name":[{endpoints},{"child":[..]},..]}. */
public final class Bean {

    private final JsonObject endpoints = new JsonObject();
    private final JsonArray parts = new JsonArray();

    public Bean() {
        parts.add(endpoints);
    }

    /** An endpoint; its type suffix follows the value's type (.s .i .l .b .g .t), a null value is left out. */
    public Bean put(String name, Object value) {
        if (value == null) {
            return this;
        }
        if (value instanceof Integer || value instanceof Short) {
            endpoints.addProperty(name + ".i", (Number) value);
        } else if (value instanceof Long) {
            endpoints.addProperty(name + ".l", (Number) value);
        } else if (value instanceof Double || value instanceof Float) {
            endpoints.addProperty(name + ".g", (Number) value);
        } else if (value instanceof Boolean) {
            endpoints.addProperty(name + ".b", ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Date) {
            endpoints.addProperty(name + ".t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value));
        } else if (value instanceof String[]) {
            JsonArray a = new JsonArray();
            for (String s : (String[]) value) {
                a.add(new JsonPrimitive(s));
            }
            endpoints.add(name + ".s", a);
        } else {
            endpoints.addProperty(name + ".s", String.valueOf(value));
        }
        return this;
    }

    /** A file endpoint (.f): its name, type and Base64 content. */
    public Bean putFile(String name, String fileName, String fileType, byte[] content) {
        JsonObject f = new JsonObject();
        f.addProperty("fileName", fileName);
        f.addProperty("fileType", fileType);
        f.addProperty("content", java.util.Base64.getEncoder().encodeToString(content));
        endpoints.add(name + ".f", f);
        return this;
    }

    /** A child element; several children of one name are added one by one. */
    public Bean child(String name, Bean child) {
        JsonObject o = new JsonObject();
        o.add(name, child.json());
        parts.add(o);
        return this;
    }

    public JsonArray json() {
        return parts;
    }

    /** The whole reply: {"res":[{"h":[{"code.i":code}]},{"b":[..]}]}. */
    static String reply(int code, Bean body) {
        JsonObject head = new JsonObject();
        head.addProperty("code.i", code);
        JsonArray h = new JsonArray();
        h.add(head);
        JsonObject ho = new JsonObject();
        ho.add("h", h);
        JsonObject bo = new JsonObject();
        bo.add("b", (body == null ? new Bean() : body).json());
        JsonArray res = new JsonArray();
        res.add(ho);
        res.add(bo);
        JsonObject root = new JsonObject();
        root.add("res", res);
        return root.toString();
    }

    static Bean error(String message) {
        return new Bean().child("error", new Bean().put("message", message).put("case", message));
    }

    /** Reads a request value without its type suffix: a string, a list of strings, or null. */
    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            return e.getAsString();
        }
        return e.toString();
    }
}
