package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's REST gateway (/rest/service.jws, reached through Retrofit): one POST a call, the body
 * a RequestMsg {"req":[{"h":[{"u.s":"?i=&lt;interface&gt;&m=&lt;method&gt;"} or {"i.s":..,"m.s":..}]},{"b":[{params}]}]},
 * the reply a ResponseMsg {"res":[{"h":[{"code.i":"0"}]},{"b":[{result}]}]} (an error: a non-zero code and
 * {"error":[{"case.s","message.s","details.s"}]}). It serves, from its own state: the home screen's banners
 * (IBannerSettingsApi.getBanners) and popup messages (IPopupMsgSettingsApi.getMessages), the unified message count
 * of each user's apps (IUnifMessageService.findMessageCount), and the group chats' admin role
 * (IGroupServiceApi.getAdmin, moveAdmin, remove, leave, dismiss: members removed, leaving and groups dismissed in
 * the chat engine stand-in's store, chatcore.GroupRequests). Tickets are checked as the platform gateway does.
 */
public final class RestGateway implements Service {

    /** A banner or a popup message (an image in the file centre and what a tap does). */
    public static final class Slide {
        public final String id;
        public final String imageToken;
        public final String type;
        public final String action;
        public final String frequency;

        public Slide(String id, String imageToken, String type, String action, String frequency) {
            this.id = id;
            this.imageToken = imageToken;
            this.type = type;
            this.action = action;
            this.frequency = frequency;
        }
    }

    private final StubServer server;
    public final List<Slide> banners = new ArrayList<>();
    public final List<Slide> popups = new ArrayList<>();
    /** Each user's (login name's) unread messages in the unified message centre: app key -> count. */
    public final Map<String, Map<String, Integer>> unifiedCounts = new LinkedHashMap<>();
    /**
     * Group chat id -> the admin's chat unique id (the platform user id), as the app compares it; a group without
     * an entry has the chat's owner as admin.
     */
    public final Map<String, String> groupAdmins = new LinkedHashMap<>();
    /** Calls to IGroupServiceApi that changed a group: "method groupId userId". */
    public final List<String> groupChanges = new ArrayList<>();

    RestGateway(StubServer server) {
        this.server = server;
        reset();
    }

    void reset() {
        banners.clear();
        popups.clear();
        unifiedCounts.clear();
        groupAdmins.clear();
        groupChanges.clear();
        banners.add(new Slide("B1", server.files.put("banner1.png", png(0x2D89E5)), "link",
                "http://127.0.0.1:" + StubServer.PORT + "/preview/news.html", null));
        banners.add(new Slide("B2", server.files.put("banner2.png", png(0xF8BB03)), "app",
                "rmad://open?appKey=notice", null));
    }

    static void register(StubServer s) {
        s.register("RestGateway", new RestGateway(s));
    }

    /** Not a platform gateway interface: it answers its own HTTP path. */
    @Override
    public Bean handle(Call call) {
        return null;
    }

    void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            JsonArray req = new JsonParser().parse(new String(StubServer.body(ex), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("req");
            JsonObject h = req.get(0).getAsJsonObject().getAsJsonArray("h").get(0).getAsJsonObject();
            JsonArray b = req.get(1).getAsJsonObject().getAsJsonArray("b");
            JsonObject params = b == null || b.size() == 0 || b.get(0).isJsonNull() ? new JsonObject() : b.get(0).getAsJsonObject();
            String iface;
            String method;
            if (h.has("u.s")) {
                Map<String, String> q = StubServer.query(h.get("u.s").getAsString().replaceFirst("^\\?", ""));
                iface = q.get("i");
                method = q.get("m");
            } else {
                iface = text(h, "i.s");
                method = text(h, "m.s");
            }
            Map<String, String> query = StubServer.query(ex.getRequestURI().getRawQuery());
            JsonObject result;
            synchronized (server.state) {
                result = call(iface.substring(iface.lastIndexOf('.') + 1), method, params, query);
            }
            reply = response("0", result);
        } catch (Fail f) {
            JsonObject error = new JsonObject();
            error.addProperty("case.s", String.valueOf(f.code));
            error.addProperty("message.s", f.getMessage());
            error.addProperty("details.s", "");
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject body = new JsonObject();
            body.add("error", errors);
            reply = response(String.valueOf(f.code), body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = response("500", new JsonObject());
        }
        StubServer.send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject call(String iface, String method, JsonObject params, Map<String, String> query) {
        switch (iface + "." + method) {
            case "IBannerSettingsApi.getBanners":
                user(params, query);
                return slides("banners", banners, false);
            case "IPopupMsgSettingsApi.getMessages":
                user(params, query);
                return slides("messages", popups, true);
            case "IUnifMessageService.findMessageCount": {
                Map<String, Integer> counts = unifiedCounts.get(text(params, "userName.s"));
                JsonObject o = new JsonObject();
                int total = 0;
                String appKey = "";
                if (counts != null) {
                    for (Map.Entry<String, Integer> e : counts.entrySet()) {
                        total += e.getValue();
                        appKey = appKey.isEmpty() ? e.getKey() : appKey + "," + e.getKey();
                    }
                }
                o.addProperty("messageCount.s", String.valueOf(total));
                o.addProperty("appkey.s", appKey);
                return o;
            }
            default:
                if (iface.equals("IGroupServiceApi")) {
                    return group(method, params, user(params, query));
                }
                throw new Fail(404, "未知接口方法 " + iface + "." + method);
        }
    }

    private JsonObject group(String method, JsonObject params, State.User caller) {
        String groupId = text(params, "groupId.s");
        if (groupId == null) {
            throw new Fail(1, "群不存在");
        }
        // A group nobody was made admin of has its chat owner (its creator) as admin.
        String admin = groupAdmins.containsKey(groupId) ? groupAdmins.get(groupId) : chatcore.GroupRequests.ownerOf(groupId);
        String userId = text(params, "userId.s");
        JsonObject o = new JsonObject();
        switch (method) {
            case "getAdmin":
                o.addProperty("userId.s", admin);
                return o;
            case "moveAdmin":
                // The first one to take the role gets it; afterwards only the admin hands it on.
                if (admin != null && !admin.equals(caller.id)) {
                    throw new Fail(3, "只有群管理员可以转让");
                }
                groupAdmins.put(groupId, userId);
                break;
            case "remove":
                if (!caller.id.equals(admin)) {
                    throw new Fail(3, "只有群管理员可以移除成员");
                }
                if (!chatcore.GroupRequests.removeMember(groupId, userId, caller.id)) {
                    throw new Fail(2, "不是群成员");
                }
                break;
            case "leave":
                if (caller.id.equals(admin)) {
                    throw new Fail(4, "群管理员需先转让管理员");
                }
                userId = caller.id;
                if (!chatcore.GroupRequests.removeMember(groupId, userId, null)) {
                    throw new Fail(2, "不是群成员");
                }
                break;
            case "dismiss":
                if (!caller.id.equals(admin)) {
                    throw new Fail(3, "只有群管理员可以解散群");
                }
                groupAdmins.remove(groupId);
                chatcore.GroupRequests.dismiss(groupId);
                break;
            default:
                throw new Fail(404, "未知接口方法 IGroupServiceApi." + method);
        }
        groupChanges.add(method + " " + groupId + " " + userId);
        return o;
    }

    /** Each banner or message in a group of its own: the app shows the first of each group. */
    private static JsonObject slides(String name, List<Slide> list, boolean popup) {
        JsonArray groups = new JsonArray();
        int order = 0;
        for (Slide s : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id.s", s.id);
            o.addProperty("imageToken.s", s.imageToken);
            o.addProperty("type.s", s.type);
            o.addProperty("action.s", s.action);
            if (popup) {
                o.addProperty("frequency.s", s.frequency);
            } else {
                o.addProperty("order.i", order++);
            }
            JsonArray settings = new JsonArray();
            settings.add(o);
            JsonObject group = new JsonObject();
            group.add("settings", settings);
            groups.add(group);
        }
        JsonObject o = new JsonObject();
        o.add(name, groups);
        return o;
    }

    /** The caller: the ticket in the body ("ssoTicket.s") or, as the app's interceptor adds it, in the query. */
    private State.User user(JsonObject params, Map<String, String> query) {
        String ticket = text(params, "ssoTicket.s");
        return server.state.userOfTicket(ticket != null ? ticket : query.get("ssoTicket"));
    }

    private static byte[] png(int rgb) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 32,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static JsonObject response(String code, JsonObject body) {
        JsonObject h = new JsonObject();
        h.addProperty("code.i", code);
        JsonArray hs = new JsonArray();
        hs.add(h);
        JsonObject head = new JsonObject();
        head.add("h", hs);
        JsonArray bs = new JsonArray();
        bs.add(body);
        JsonObject bodies = new JsonObject();
        bodies.add("b", bs);
        JsonArray res = new JsonArray();
        res.add(head);
        res.add(bodies);
        JsonObject o = new JsonObject();
        o.add("res", res);
        return o;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
