package chatcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for the chat engine (which can't be had), its messages read two more ways: a binder's comments
 * (not those on a page) as a meet's chat reads them (the list "comments", and the meet roster of a comment's
 * writer), and the messages that mention a user (the list "mentionmes" of the user, or of one binder for the
 * signed-in user). A message mentions a member when its text holds "@" and the member's name, as the chat
 * input's member picker writes it; one's own messages mention nobody to oneself. Reached from {@link ChatCore}.
 */
final class MessageRequests {

    private MessageRequests() {
    }

    /** The list of the property, or null when it is not one of these. */
    static JSONArray list(ChatServer s, String me, String objectId, String property) throws JSONException {
        JSONArray out = new JSONArray();
        if ("comments".equals(property)) {
            for (Item comment : s.itemsOfKind(objectId, "comment")) {
                if (comment.str("page") == null) {
                    out.put(new JSONObject().put("id", comment.id));
                }
            }
            return out;
        }
        if (!"mentionmes".equals(property)) {
            return null;
        }
        boolean ofUser = s.users.containsKey(objectId);
        Item user = s.users.get(ofUser ? objectId : me);
        Collection<String> boards = ofUser ? s.boardsOf(objectId) : Collections.singletonList(objectId);
        for (String boardId : boards) {
            Item member = s.memberOf(boardId, user.id);
            for (Item feed : member == null ? Collections.<Item>emptyList() : s.itemsOfKind(boardId, "feed")) {
                Item comment = s.boardItem(boardId, feed.str("comment"));
                if (comment != null && !member.id.equals(feed.str("actor")) && mentions(comment.str("text"), user)) {
                    out.put(new JSONObject().put("id", feed.id).put("board_id", boardId));
                }
            }
        }
        return out;
    }

    private static boolean mentions(String text, Item user) {
        for (String name : new String[]{user.str("name"), (user.str("first_name") + " " + user.str("last_name")).trim()}) {
            if (text != null && !name.isEmpty() && text.contains("@" + name)) {
                return true;
            }
        }
        return false;
    }

    /** Answers GET_COMMENT_ROSTER: the meet roster of the comment's writer. */
    static String commentRoster(ChatServer s, String reqId, String objectId, JSONObject data) throws JSONException {
        Item comment = s.boardItem(objectId, data.optString("comment_id"));
        Item writer = comment == null ? null : s.boardItem(objectId, comment.str("creator"));
        for (Item roster : s.itemsOfKind(objectId, "roster")) {
            if (writer != null && writer.str("user_id").equals(roster.str("user_id"))) {
                return ChatCore.done(reqId, new JSONObject().put("roster_id", roster.id));
            }
        }
        return ChatCore.error(reqId, 404, "No roster of the writer in this meet");
    }
}
