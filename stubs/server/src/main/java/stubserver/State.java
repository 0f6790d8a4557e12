package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server: the state all areas share (tenants, companies, departments, users, devices, SSO tickets).
 * Each area's own data lives in its service class, made anew on {@link StubServer#reset()}.
 */
public final class State {

    /** A signed-in session. */
    public static final class Ticket {
        public final String userId;
        public final long expiresAt;

        public Ticket(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    /** Users by id; the account area fills the user records (see AccountServices). */
    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    public final Map<String, Ticket> tickets = new LinkedHashMap<>();

    State() {
        reset();
    }

    /** Back to the data the server starts with. */
    void reset() {
        users.clear();
        tickets.clear();
    }
}
