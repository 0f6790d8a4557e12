package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in server: the chat server's directory. The chat engine's core (stubs: chatcore) asks here
 * who the user of a chat token is (GET /chat/token?access_token=; the tokens are the ones the
 * platform handed out, {@link State#chatTokens}) and who the users of that user's tenant are
 * (GET /chat/users?access_token=). An unknown token is refused with 401. A user's chat unique id is the
 * platform's user id, the id the app hands the engine (User.getUserNID, NSIMService.getNid).
 */
final class ChatDirectory {

    private ChatDirectory() {
    }

    static void serve(StubServer s, HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String token = StubServer.query(ex.getRequestURI().getRawQuery()).get("access_token");
        JsonObject reply;
        synchronized (s.state) {
            String userId = token == null ? null : s.state.chatTokens.get(token);
            State.User me = userId == null ? null : s.state.users.get(userId);
            if (me == null) {
                StubServer.send(ex, 401, "application/json", new byte[0]);
                return;
            }
            if (path.endsWith("/token")) {
                reply = user(s.state, me);
            } else if (path.endsWith("/users")) {
                JsonArray all = new JsonArray();
                for (State.User u : s.state.users.values()) {
                    if (u.tenantId.equals(me.tenantId)) {
                        all.add(user(s.state, u));
                    }
                }
                reply = new JsonObject();
                reply.add("users", all);
            } else {
                StubServer.send(ex, 404, "application/json", new byte[0]);
                return;
            }
        }
        StubServer.send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject user(State state, State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("unique_id", u.id);
        o.addProperty("first_name", u.realName);
        o.addProperty("last_name", "");
        o.addProperty("name", u.realName);
        o.addProperty("email", u.email);
        o.addProperty("phone_number", u.mobile);
        o.addProperty("org_id", u.tenantId);
        State.Tenant t = state.tenants.get(u.tenantId);
        o.addProperty("org_name", t != null ? t.name : "");
        // the tenant's phone exchange (chatcore's call server stand-in): a SIP account on the work number
        boolean sip = t != null && t.hasSip;
        o.addProperty("work_phone_number", u.phone != null ? u.phone : "");
        o.addProperty("org_has_sip", sip);
        o.addProperty("sip_configuration", sip && u.phone != null ? "sip:" + u.phone + "@" + t.alias : "");
        return o;
    }
}
