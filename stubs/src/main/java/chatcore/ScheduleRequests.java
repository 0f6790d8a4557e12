package chatcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the scheduling side of the chat engine's meet server (outside code that can't be
 * had): a scheduled meet is a meet binder of {@link ChatServer} that has not started, with its
 * number, its scheduled start and end, its repeat rule (kept as given, an RRULE) and its invitees
 * (user ids or e-mail addresses) as members; scheduled from a conversation, a feed there names it
 * ("meet_board"). Its host changes it or cancels it (the binder's deletion) until it starts;
 * starting it is MeetRequests' start with the binder's id. Reached from {@link ChatCore#sendRequest}
 * for the request types it knows (others return null).
 */
final class ScheduleRequests {

    private ScheduleRequests() {
    }



    private static void setTimes(Item board, JSONObject data) {
        String rrule = data.optString("rrule", "");
        board.put("scheduled_start_time", data.optLong("scheduled_start_time"))
                .put("scheduled_end_time", data.optLong("scheduled_end_time"))
                .put("rrule", rrule).put("is_recurring_meet", !rrule.isEmpty());
    }

    /** The invitees (their user ids or e-mail addresses) become members of the meet. */
    private static void invite(ChatServer s, String me, Item board, JSONObject data) {
        java.util.List<Item> people = new java.util.ArrayList<>();
        JSONArray ids = data.optJSONArray("user_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            people.add(s.users.get(ids.optString(i)));
        }
        JSONArray emails = data.optJSONArray("emails");
        for (int i = 0; emails != null && i < emails.length(); i++) {
            people.add(s.userByEmail(emails.optString(i)));
        }
        for (Item p : people) {
            if (p != null && !p.id.equals(me)) {
                s.addMember(board.id, p.id, 200, false, me);
            }
        }
    }

    /** Every member's entry of the meet, and the conversation's feed about it, are told of a change. */
    static void changed(ChatServer s, Item board) {
        for (Item m : s.itemsOfKind(board.id, "member")) {
            Item ub = s.userBoardOf(m.str("user_id"), board.id);
            if (ub != null) {
                s.push(m.str("user_id"), "", "user_boards", ub.id, "UPDATE");
            }
        }
        s.pushBoardEvent(board.id, "BOARD_UPDATED");
        String original = board.str("original_board_id");
        for (Item feed : original == null || !s.boards.containsKey(original)
                ? new java.util.ArrayList<Item>() : s.itemsOfKind(original, "feed")) {
            if (board.id.equals(feed.str("meet_board"))) {
                s.push(original, "", "feeds", feed.id, "UPDATE");
            }
        }
    }

    /** The scheduled meet that a start names (data "board_id"), or null for a meet started now. */
    static Item scheduledMeet(ChatServer s, String me, JSONObject data) {
        Item board = s.boards.get(data.optString("board_id", ""));
        return board != null && Boolean.TRUE.equals(board.props.get("is_meet")) && s.memberOf(board.id, me) != null
                ? board : null;
    }

    /** Answers a scheduling request, or null when the type is not one of them. */
    static String handle(ChatServer s, String me, String type, String reqId, String objectId, JSONObject data)
            throws JSONException {
        if ("SCHEDULE_MEET".equals(type)) {
            if (data.optLong("scheduled_end_time") <= data.optLong("scheduled_start_time")) {
                return ChatCore.error(reqId, 400, "A meet ends after it starts");
            }
            Item board = s.createBoard(me, data.optString("topic", ""), false);
            String key = String.valueOf(++MeetRequests.sSessionKeys);
            board.put("is_meet", true).put("is_meet_started", false).put("is_meet_ended", false)
                    .put("meet_session_key", key).put("session_key", key)
                    .put("meet_url", "http://127.0.0.1:18080/" + key);
            setTimes(board, data);
            invite(s, me, board, data);
            String original = data.optString("original_board_id", "");
            if (s.memberOf(original, me) != null) {
                board.put("original_board_id", original);
                s.addFeed(original, me, 800, null).put("meet_board", board.id);
            }
            return ChatCore.done(reqId, new JSONObject().put("id", s.userBoardOf(me, board.id).id));
        }
        if (!"UPDATE_MEET".equals(type)) {
            return null;
        }
        Item board = s.boards.get(objectId);
        if (board == null || !Boolean.TRUE.equals(board.props.get("is_meet"))) {
            return ChatCore.error(reqId, 404, "No such meet");
        }
        if (!me.equals(board.str("owner_user")) || Boolean.TRUE.equals(board.props.get("is_meet_started"))) {
            return ChatCore.error(reqId, 403, "Only the host changes a meet, before it starts");
        }
        if (data.optLong("scheduled_end_time") <= data.optLong("scheduled_start_time")) {
            return ChatCore.error(reqId, 400, "A meet ends after it starts");
        }
        board.put("name", data.optString("topic", board.str("name"))).put("updated_time", s.now());
        setTimes(board, data);
        invite(s, me, board, data);
        JSONArray removed = data.optJSONArray("remove_member_ids");
        for (int i = 0; removed != null && i < removed.length(); i++) {
            Item m = s.boardItem(objectId, removed.optString(i));
            if (m != null && "member".equals(m.kind) && !me.equals(m.str("user_id"))) {
                s.removeMember(objectId, m, me);
            }
        }
        changed(s, board);
        return ChatCore.done(reqId, null);
    }
}
