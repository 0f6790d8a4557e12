package chatcore;

import java.util.List;

/**
 * Stand-in for the chat server's side of the platform's group services (the chat engine's server
 * can't be had): what the platform's REST gateway (stubs/server: RestGateway, ChatRest) asks of
 * the chat store when it manages a group chat: the binder's owner, a member removed, a member
 * leaving, a binder dismissed (a user's favourites are RestBinders'). Each change is pushed to the
 * subscribed cores as the engine's own requests push it. Also the answer form of a folder's files and
 * sub-folders (their ids as the data itself), which ChatCore gives for those lists.
 */
public final class GroupRequests {

    private GroupRequests() {
    }

    /** A successful answer whose data is the list of the given items' ids ("[10000]" form of ChatCore). */
    static String idList(String requestId, org.json.JSONArray items) throws org.json.JSONException {
        org.json.JSONArray ids = new org.json.JSONArray();
        for (int i = 0; i < items.length(); i++) {
            ids.put(items.getJSONObject(i).getString("id"));
        }
        return "[10000]" + new org.json.JSONObject().put("code", "SUCCESS").put("id", requestId).put("data", ids);
    }

    /** The unique id (platform user id) of the binder's owner; null without such a binder. */
    public static String ownerOf(String boardId) {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            Item board = s.boards.get(boardId);
            Item owner = board == null ? null : s.users.get(board.str("owner_user"));
            return owner == null ? null : owner.str("unique_id");
        }
    }

    /** Whether the user of the unique id is a member of the binder. */
    public static boolean isMember(String boardId, String uniqueId) {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            Item user = s.userByUniqueId(uniqueId);
            return user != null && s.boards.containsKey(boardId) && s.memberOf(boardId, user.id) != null;
        }
    }

    /**
     * The member of the unique id taken out of the binder by the actor (null: the member leaves);
     * false when the binder has no such member.
     */
    public static boolean removeMember(String boardId, String uniqueId, String actorUniqueId) {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            Item user = s.userByUniqueId(uniqueId);
            Item member = user == null || !s.boards.containsKey(boardId) ? null : s.memberOf(boardId, user.id);
            if (member == null) {
                return false;
            }
            Item actor = actorUniqueId == null ? user : s.userByUniqueId(actorUniqueId);
            s.removeMember(boardId, member, actor == null ? null : actor.id);
            List<Item> left = s.itemsOfKind(boardId, "member");
            if (left.isEmpty()) {
                s.deleteBoard(boardId);
            }
            return true;
        }
    }

    /** The binder deleted for all its members; false when there is none. */
    public static boolean dismiss(String boardId) {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            if (!s.boards.containsKey(boardId)) {
                return false;
            }
            s.deleteBoard(boardId);
            return true;
        }
    }
}
