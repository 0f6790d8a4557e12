package stubserver;

import java.util.UUID;

/**
 * Stand-in for the platform's chat sign-in call (IUserCenterAPIService.getBelrazoLoginToken): a signed-in user gets
 * a token for the chat engine (kept in {@link State#chatTokens}, where the chat engine's stand-in checks it), the
 * engine's address and the organisation (the user's tenant).
 */
public final class ImServices implements Service {

    /** Seconds a chat token is valid, as the reply tells the app. */
    public static final long TOKEN_LIFE_SECONDS = 2 * 60 * 60;
    /** Where the chat engine's stand-in listens. */
    public static final String CHAT_URL = "http://127.0.0.1:" + StubServer.PORT + "/chat/";

    private final StubServer server;

    private ImServices(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        s.register("IUserCenterAPIService", new ImServices(s));
    }

    @Override
    public Bean handle(Call call) {
        if (!"getBelrazoLoginToken".equals(call.method)) {
            return null;
        }
        State.User user = server.state.user(call);
        String token = UUID.randomUUID().toString().replace("-", "");
        server.state.chatTokens.put(token, user.id);
        return new Bean().child("belrazoInfo", new Bean().put("access_token", token)
                .put("expires_in", String.valueOf(TOKEN_LIFE_SECONDS)).put("ip", CHAT_URL).put("org_id", user.tenantId));
    }
}
