package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stand-in server: the chat server's REST API (/v1/, the access token as a query parameter), read
 * from the chat engine stand-in's store (chatcore.ChatServer): GET /v1/me/binders gives the
 * user's binders (filter=binder: the groups alone, no one-to-one conversation), GET /v1/{binder_id} one of them. An unknown token is refused with 401.
 */
final class ChatRest {

    private ChatRest() {
    }

    static void serve(StubServer s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/v1/".length());
        String token = StubServer.query(ex.getRequestURI().getRawQuery()).get("access_token");
        String userId;
        synchronized (s.state) {
            userId = token == null ? null : s.state.chatTokens.get(token);
        }
        if (userId == null) {
            StubServer.send(ex, 401, "application/json", new byte[0]);
            return;
        }
        List<Object[]> binders = chatcore.ChatServer.get().bindersOf(userId);
        JsonObject data = null;
        if ("me/binders".equals(path)) {
            JsonArray list = new JsonArray();
            boolean groupsOnly = "binder".equals(StubServer.query(ex.getRequestURI().getRawQuery()).get("filter"));
            for (Object[] b : binders) {
                if (groupsOnly && chatcore.RestBinders.isConversation((String) b[0])) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("binder", binder(b));
                list.add(item);
            }
            data = new JsonObject();
            data.add("binders", list);
        } else {
            for (Object[] b : binders) {
                if (b[0].equals(path)) {
                    data = binder(b);
                }
            }
        }
        if (data == null) {
            StubServer.send(ex, 404, "application/json", new byte[0]);
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "RESPONSE_SUCCESS");
        reply.add("data", data);
        StubServer.send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject binder(Object[] b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", (String) b[0]);
        o.addProperty("thumbnail_uri", "");
        o.addProperty("favorite", (Boolean) b[1]);
        return o;
    }
}
