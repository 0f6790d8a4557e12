package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in server: the chat server's REST call that stars or unstars the user's binders
 * (POST /me/favorites, the access token as a query parameter, the body
 * {"binders":[{"binder":{"id":..,"favorite":..}}]}), kept in the chat engine stand-in's store
 * (chatcore.RestBinders). An unknown token is refused with 401, a binder the user is not in with 404.
 */
final class ChatFavorites {

    private ChatFavorites() {
    }

    static void serve(StubServer s, HttpExchange ex) throws IOException {
        String token = StubServer.query(ex.getRequestURI().getRawQuery()).get("access_token");
        String userId;
        synchronized (s.state) {
            userId = token == null ? null : s.state.chatTokens.get(token);
        }
        if (userId == null || !"POST".equals(ex.getRequestMethod())
                || !"/me/favorites".equals(ex.getRequestURI().getPath())) {
            StubServer.send(ex, userId == null ? 401 : 404, "application/json", new byte[0]);
            return;
        }
        JsonObject body = new JsonParser().parse(
                new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : body.getAsJsonArray("binders")) {
            JsonObject binder = e.getAsJsonObject().getAsJsonObject("binder");
            if (!chatcore.RestBinders.setFavorite(userId, binder.get("id").getAsString(), binder.get("favorite").getAsBoolean())) {
                StubServer.send(ex, 404, "application/json", new byte[0]);
                return;
            }
        }
        StubServer.send(ex, 200, "application/json",
                "{\"code\":\"RESPONSE_SUCCESS\"}".getBytes(StandardCharsets.UTF_8));
    }
}
