package chatcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the invite requests of the chat engine's native core (outside code that can't be
 * had): a member who only views a binder can't add people; the invite becomes a request for each
 * invitee, a feed of type 1100 with status 10 (pending) naming him (its effected user), that the
 * owner or a delegate (named on it then) approves (20: he joins) or rejects (30). Reached from
 * {@link ChatCore} for the invite, the feed's status, the list "pending_invites" and the value
 * "total_pending_invites".
 */
final class InviteRequests {

    private InviteRequests() {
    }

    /** A viewer's invite made a request: its answer, or null where the member may invite. */
    static String invite(ChatServer s, String me, String boardId, List<Item> people, int access, String reqId) {
        Item mine = s.memberOf(boardId, me);
        if (mine == null || ((Number) mine.props.get("access_type")).intValue() >= 200 || people.isEmpty()) {
            return null;
        }
        for (Item p : people) {
            Item feed = s.addFeed(boardId, me, 1100, null).put("status", 10).put("effected_user", p.id).put("access", access);
            s.push(boardId, "", "pending_invites", feed.id, "ADD");
        }
        return ChatCore.done(reqId, null);
    }

    /** An approved request adds its people, as invited by the approver. */
    static void statusSet(ChatServer s, String me, String boardId, Item feed, int status) {
        if (!Integer.valueOf(1100).equals(feed.props.get("feed_type"))) {
            return;
        }
        feed.put("delegate", s.memberOf(boardId, me).id);
        s.push(boardId, "", "pending_invites", feed.id, "UPDATE");
        if (status != 20) {
            return;
        }
        s.addMember(boardId, feed.str("effected_user"), (Integer) feed.props.get("access"), false, me);
    }

    static JSONArray list(ChatServer s, String boardId) throws JSONException {
        JSONArray out = new JSONArray();
        for (Item feed : pending(s, boardId)) {
            out.put(new JSONObject().put("id", feed.id));
        }
        return out;
    }

    static long count(ChatServer s, String boardId) {
        return pending(s, boardId).size();
    }

    private static List<Item> pending(ChatServer s, String boardId) {
        List<Item> feeds = s.itemsOfKind(boardId, "feed");
        feeds.removeIf(f -> !Integer.valueOf(1100).equals(f.props.get("feed_type"))
                || !Integer.valueOf(10).equals(f.props.get("status")));
        return feeds;
    }
}
