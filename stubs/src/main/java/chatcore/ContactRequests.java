package chatcore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the chat engine's native core: its requests about the signed-in user's contacts
 * (the tenant's other users, less those the user removed). A removed contact is kept as a
 * "removed_contact" item of the user; adding the contact again by e-mail takes it away.
 */
final class ContactRequests {

    private ContactRequests() {
    }

    /** Whether the user removed the other user from the contacts. */
    static boolean removed(ChatServer s, String userId, String otherId) {
        Map<String, Item> mine = s.userItems.get(userId);
        return mine != null && mine.containsKey("x" + otherId);
    }

    /** The answer to a contacts request, or null for other types. */
    static String handle(ChatServer s, String me, String type, String reqId, JSONObject data) throws JSONException {
        Map<String, Item> mine = s.userItems.get(me);
        switch (type) {
            case "USER_ADD_CONTACT": {
                Item user = s.userByEmail(data.optString("email"));
                if (user == null || user.id.equals(me)) {
                    return answer(reqId, 404, "No such user", null);
                }
                mine.remove("x" + user.id);
                Item c = mine.get("c" + user.id);
                if (c == null) {
                    c = new Item("c" + user.id, "contact").put("user_id", user.id);
                    mine.put(c.id, c);
                }
                s.push(me, "", "contacts", c.id, "ADD");
                return answer(reqId, 0, null, new JSONObject().put("id", c.id));
            }
            case "USER_DELETE_CONTACT": {
                String userId = data.optString("user_id");
                if (!s.users.containsKey(userId) || removed(s, me, userId)) {
                    return answer(reqId, 404, "Not a contact", null);
                }
                mine.put("x" + userId, new Item("x" + userId, "removed_contact"));
                Item c = mine.remove("c" + userId);
                if (c != null) {
                    s.push(me, "", "contacts", c.id, "DELETE");
                }
                return answer(reqId, 0, null, null);
            }
            case "USER_LOOKUP_EMAIL": {
                // 300: the address is a user's, whose e-mail is verified; 100: it is not
                Item user = s.userByEmail(data.optString("email"));
                return answer(reqId, 0, null, new JSONObject().put("status", user != null ? 300 : 100));
            }
            default:
                return null;
        }
    }

    private static String answer(String reqId, int errorCode, String description, JSONObject data) {
        return errorCode != 0 ? ChatCore.error(reqId, errorCode, description) : ChatCore.done(reqId, data);
    }
}
