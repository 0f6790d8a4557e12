package chatcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the meeting side of the chat engine's native core and its meet server (outside code
 * that can't be had): a meeting is a meet binder of {@link ChatServer} with a nine-digit number (its
 * session key), a host, a roster of the participants in it (items of kind "roster", one per user
 * who joined and has not left), and a state (started, ended). Start, join by number, leave, end,
 * hand over the host or presenter role, mute (the host's mute all too), the audio and video
 * channels' state (who is in the video, whose camera is on), the screen share's pause, and the
 * host's recording state are answered here; the roster's changes reach the cores that follow the
 * list "rosters". No media: a voice channel and a video conference are reported ready and a join as
 * joined, and a recorded meeting, when it ends, files a plain placeholder file as its recording
 * resource ("meet_record_resource"). A meeting's length is limited by its
 * owner's plan ({@link ChatServer#plans}; the unpaid plan's 40 minutes and no recording, as
 * GET_USER_CAP and GET_MEET_OWNER_USER_CAP answer); when time passes on the server ({@link ChatServer#passTime}) the
 * meetings in progress tell their length so far and their reaching that limit. Reached from
 * {@link ChatCore#sendRequest} for the request types it knows (others return null).
 */
final class MeetRequests {

    static long sSessionKeys = 880000000L + (System.nanoTime() / 1000 % 100000) * 1000;

    /** The unpaid plan's limit to a meeting's length (ms): 40 minutes. */
    static final long UNPAID_MEET_DURATION_MAX = 40 * 60 * 1000L;

    private MeetRequests() {
    }



    /** The limit (ms) the user's plan sets to a meeting's length; 0 for none (a plan other than the unpaid one). */
    static long meetDurationMax(ChatServer s, String userId) {
        String plan = s.plans.get(userId);
        return plan == null || "unpaid".equals(plan) ? UNPAID_MEET_DURATION_MAX : 0;
    }

    /** Whether the user's plan records meets: a paid one (no length limit). */
    static boolean recordsMeets(ChatServer s, String userId) {
        return meetDurationMax(s, userId) == 0;
    }

    /** How long (ms) the meeting has been going on, until its end. */
    private static long elapsed(ChatServer s, Item board) {
        Object end = board.props.get("meet_end_time");
        return (end != null ? (Long) end : s.now()) - (Long) board.props.get("meet_start_time");
    }

    /** The meet binder that has the session key, has started and has not ended, or null. */
    private static Item meetOf(ChatServer s, String sessionKey) {
        for (Item b : s.boards.values()) {
            if (Boolean.TRUE.equals(b.props.get("is_meet")) && sessionKey != null
                    && sessionKey.equals(b.str("meet_session_key"))
                    && Boolean.TRUE.equals(b.props.get("is_meet_started"))
                    && !Boolean.TRUE.equals(b.props.get("is_meet_ended"))) {
                return b;
            }
        }
        return null;
    }

    private static Item rosterOf(ChatServer s, String boardId, String userId) {
        for (Item r : s.itemsOfKind(boardId, "roster")) {
            if (userId != null && userId.equals(r.str("user_id"))) {
                return r;
            }
        }
        return null;
    }

    private static Item addRoster(ChatServer s, Item board, String userId, boolean host) {
        Item roster = rosterOf(s, board.id, userId);
        if (roster == null) {
            roster = new Item(s.newId("RS"), "roster");
            roster.put("user_id", userId).put("is_host", host).put("is_presenter", host).put("isonline", true)
                    .put("invite_response", 2).put("is_voip_muted", false).put("is_in_voip_session", false)
                    .put("participant_number", (long) s.itemsOfKind(board.id, "roster").size() + 1);
            s.items(board.id).put(roster.id, roster);
            s.push(board.id, "", "rosters", roster.id, "ADD");
        }
        return roster;
    }

    private static void removeRoster(ChatServer s, String boardId, Item roster) {
        s.items(boardId).remove(roster.id);
        s.push(boardId, "", "rosters", roster.id, "DELETE");
    }

    private static void changedMeet(ChatServer s, Item board) {
        for (Item m : s.itemsOfKind(board.id, "member")) {
            Item ub = s.userBoardOf(m.str("user_id"), board.id);
            if (ub != null) {
                s.push(m.str("user_id"), "", "user_boards", ub.id, "UPDATE");
            }
        }
    }

    /** Every participant's core is told the meet binder changed (its rosters' update). */
    private static void changedRosters(ChatServer s, String boardId) {
        for (Item r : s.itemsOfKind(boardId, "roster")) {
            s.push(boardId, "", "rosters", r.id, "UPDATE");
        }
    }

    /** Where the meeting's recording is filed when it ends: its url. */
    private static String recordingUrl(Item board) {
        return new java.io.File(new java.io.File(System.getProperty("java.io.tmpdir"), "chatcore"),
                board.id + "_recording.mp4").getAbsolutePath();
    }

    /** The recorded meeting's recording: a placeholder file (no media is recorded), its resource. */
    private static void fileRecording(ChatServer s, Item board) {
        java.io.File file = new java.io.File(recordingUrl(board));
        file.getParentFile().mkdirs();
        try (java.io.Writer out = new java.io.FileWriter(file)) {
            out.write("Recording of meet " + board.str("meet_session_key") + " (placeholder, no media)\n");
        } catch (java.io.IOException e) {
            return;
        }
        Item res = new Item(s.newId("R"), "resource");
        res.put("name", board.str("name") + ".mp4").put("url", file.getAbsolutePath())
                .put("content_path", file.getAbsolutePath()).put("content_length", file.length())
                .put("content_type", "video/mp4").put("status", 30).put("created_time", s.now());
        s.items(board.id).put(res.id, res);
        board.put("meet_record_resource", res.id).put("recording_state", 0);
    }

    private static JSONObject answer(ChatServer s, Item board) throws JSONException {
        return new JSONObject().put("board_id", board.id).put("session_key", board.str("meet_session_key"));
    }

    /** Answers a meet request, or null when the type is not one of the meet's. */
    static String handle(ChatServer s, String me, String type, String reqId, String objectId, JSONObject data)
            throws JSONException {
        switch (type) {
            case "START_MEET": {
                String topic = data.optString("topic", "");
                Item board = ScheduleRequests.scheduledMeet(s, me, data);
                if (board != null && Boolean.TRUE.equals(board.props.get("is_meet_started"))) {
                    // a scheduled meet that another invitee started: joined
                    addRoster(s, board, me, false);
                    changedMeet(s, board);
                    return ChatCore.done(reqId, answer(s, board));
                }
                if (board == null) {
                    board = s.createBoard(me, topic, false);
                }
                long t = s.now();
                String key = board.props.containsKey("meet_session_key") ? board.str("meet_session_key")
                        : String.valueOf(++sSessionKeys);
                board.put("is_meet", true).put("is_meet_started", true).put("is_meet_ended", false)
                        .put("meet_session_key", key).put("session_key", key).put("meet_start_time", t)
                        .put("meet_url", "http://127.0.0.1:18080/" + key).put("is_flexible", false)
                        .put("is_chat_started", true).put("is_audio_conf_ready", true)
                        .put("audio_conf_address", "127.0.0.1").put("audio_conf_id", key).put("audio_edge_servers", "[]")
                        .put("is_video_conf_ready", true).put("video_conf_address", "127.0.0.1").put("video_conf_id", key)
                        .put("auto_recording", data.optBoolean("auto_recording"));
                String original = data.optString("original_board_id", "");
                if (!original.isEmpty()) {
                    if (board.str("original_board_id") == null && s.memberOf(original, me) != null) {
                        // a meet started now from a conversation is named there, as a scheduled one is
                        s.addFeed(original, me, 800, null).put("meet_board", board.id);
                    }
                    board.put("original_board_id", original);
                }
                addRoster(s, board, me, true);
                changedMeet(s, board);
                return ChatCore.done(reqId, answer(s, board));
            }
            case "JOIN_MEET": {
                Item board = meetOf(s, data.optString("session_key"));
                if (board == null) {
                    return ChatCore.error(reqId, 404, "No meet with this number is in progress");
                }
                s.addMember(board.id, me, 200, false, null);
                addRoster(s, board, me, false);
                changedMeet(s, board);
                return ChatCore.done(reqId, answer(s, board));
            }
            case "GET_MEET_OWNER_USER_CAP": {
                Item meet = meetOf(s, data.optString("session_key"));
                if (meet == null) {
                    return ChatCore.error(reqId, 404, "No meet with this number is in progress");
                }
                return ChatCore.done(reqId, new JSONObject().put("user_cap", new JSONObject().put("board_users_max", 500)
                        .put("session_users_max", 0).put("allow_meet_voip", true).put("allow_meet_video", true)
                        .put("meet_duration_max", meetDurationMax(s, meet.str("owner_user")))
                        .put("allow_meet_recording", recordsMeets(s, meet.str("owner_user")))));
            }
            case "USER_QUERY_USERBOARD_BY_MEET_KEY": {
                String key = data.optString("session_key");
                for (Item b : s.boards.values()) {
                    if (Boolean.TRUE.equals(b.props.get("is_meet")) && key.equals(b.str("meet_session_key"))) {
                        Item ub = s.userBoardOf(me, b.id);
                        if (ub != null) {
                            return ChatCore.done(reqId, new JSONObject().put("id", ub.id));
                        }
                    }
                }
                return ChatCore.error(reqId, 404, "No such meet");
            }
            default:
                break;
        }
        Item board = s.boards.get(objectId);
        if (board == null || !Boolean.TRUE.equals(board.props.get("is_meet"))) {
            return null;
        }
        Item mine = rosterOf(s, objectId, me);
        switch (type) {
            case "LEAVE_MEET":
                if (mine != null) {
                    removeRoster(s, objectId, mine);
                }
                return ChatCore.done(reqId, null);
            case "END_MEET":
                if (mine == null || !Boolean.TRUE.equals(mine.props.get("is_host"))) {
                    return ChatCore.error(reqId, 403, "Only the host ends the meet");
                }
                // the roster stays as it was; its followers learn of the end with its update
                board.put("is_meet_ended", true).put("meet_end_time", s.now());
                if (Boolean.TRUE.equals(board.props.get("is_recorded"))) {
                    fileRecording(s, board);
                }
                for (Item r : s.itemsOfKind(objectId, "roster")) {
                    r.put("isonline", false);
                    s.push(objectId, "", "rosters", r.id, "UPDATE");
                }
                changedMeet(s, board);
                ScheduleRequests.changed(s, board);
                return ChatCore.done(reqId, null);
            case "SWITCH_TO_MEET":
                return ChatCore.done(reqId, null);
            case "SET_HOST":
            case "SET_PRESENTER":
            case "RECLAIM_HOST":
            case "CLEAR_PRESENTER": {
                if (mine == null) {
                    return ChatCore.error(reqId, 403, "Not in the meet");
                }
                String key = type.endsWith("HOST") ? "is_host" : "is_presenter";
                Item target = "RECLAIM_HOST".equals(type) ? mine
                        : "CLEAR_PRESENTER".equals(type) ? null : s.boardItem(objectId, data.optString("roster_id"));
                if (!"CLEAR_PRESENTER".equals(type) && (target == null || !"roster".equals(target.kind))) {
                    return ChatCore.error(reqId, 404, "No such participant");
                }
                boolean owner = me.equals(board.str("owner_user"));
                if (!Boolean.TRUE.equals(mine.props.get("is_host")) && !("RECLAIM_HOST".equals(type) && owner)) {
                    return ChatCore.error(reqId, 403, "Only the host hands over a role");
                }
                if ("CLEAR_PRESENTER".equals(type)) {
                    // with no presenter, nothing is shared: the page and screen shares end
                    String page = board.str("sharing_page");
                    boolean pages = Boolean.TRUE.equals(board.props.get("is_page_share_started"));
                    boolean screen = Boolean.TRUE.equals(board.props.get("is_desktop_share_started"));
                    board.put("is_page_share_started", false).put("desktop_share_is_in_progress", false)
                            .put("is_desktop_share_started", false).put("sharing_page", "");
                    if (pages || screen) {
                        SessionEvents.tell(s, objectId, pages ? "PAGE_SHARING_STOPPED" : "DS_STOPPED", page);
                        changedRosters(s, objectId);
                    }
                }
                for (Item r : s.itemsOfKind(objectId, "roster")) {
                    boolean now = r == target;
                    if (!Boolean.valueOf(now).equals(r.props.get(key))) {
                        r.put(key, now);
                        s.push(objectId, "", "rosters", r.id, "UPDATE");
                    }
                }
                return ChatCore.done(reqId, null);
            }
            case "MUTE":
            case "UNMUTE": {
                String rosterId = data.optString("roster_id", "");
                Item target = rosterId.isEmpty() ? mine : s.boardItem(objectId, rosterId);
                if (target == null || !"roster".equals(target.kind)) {
                    return ChatCore.error(reqId, 404, "No such participant");
                }
                if (target != mine && (mine == null || !Boolean.TRUE.equals(mine.props.get("is_host")))) {
                    return ChatCore.error(reqId, 403, "Only the host mutes others");
                }
                target.put("is_voip_muted", "MUTE".equals(type)).put("update_types", 1);
                s.push(objectId, "", "rosters", target.id, "UPDATE");
                return ChatCore.done(reqId, null);
            }
            case "MUTE_ALL":
                if (mine == null || !Boolean.TRUE.equals(mine.props.get("is_host"))) {
                    return ChatCore.error(reqId, 403, "Only the host mutes others");
                }
                for (Item r : s.itemsOfKind(objectId, "roster")) {
                    if (r != mine) {
                        r.put("is_voip_muted", true).put("update_types", 1);
                        s.push(objectId, "", "rosters", r.id, "UPDATE");
                    }
                }
                return ChatCore.done(reqId, null);
            case "SET_RECORDING_STATE":
                // 0 stopped, 1 started, 2 paused, 3 resumed
                if (mine == null || !Boolean.TRUE.equals(mine.props.get("is_host"))) {
                    return ChatCore.error(reqId, 403, "Only the host records");
                }
                if (!recordsMeets(s, board.str("owner_user"))) {
                    return ChatCore.error(reqId, 403, "The owner's plan does not record meets");
                }
                board.put("recording_state", (long) data.optInt("state"));
                if (data.optInt("state") != 0) {
                    board.put("is_recorded", true);
                }
                changedRosters(s, objectId);
                return ChatCore.done(reqId, null);
            case "GET_MEET_RECORDING_URL":
                return ChatCore.done(reqId, new JSONObject().put("url", recordingUrl(board)));
            case "JOIN_VIDEO":
            case "LEAVE_VIDEO": {
                if (mine == null) {
                    return ChatCore.error(reqId, 403, "Not in the meet");
                }
                boolean in = "JOIN_VIDEO".equals(type);
                mine.put("is_in_video_session", in).put("is_broadcast", in && data.optBoolean("broadcast"))
                        .put("update_types", 4);
                boolean started = false;
                for (Item r : s.itemsOfKind(objectId, "roster")) {
                    started |= Boolean.TRUE.equals(r.props.get("is_broadcast"));
                }
                board.put("is_video_started", started);
                changedRosters(s, objectId);
                return ChatCore.done(reqId, null);
            }
            case "CREATE_FILE": {
                if (!"whiteboard".equals(data.optString("type")) || mine == null) {
                    return null;
                }
                // a whiteboard of the meeting: a file of one blank page
                Item file = new Item(s.newId("FL"), "file");
                file.put("name", data.optString("name")).put("parent_folder", "").put("created_time", s.now())
                        .put("updated_time", s.now()).put("total_pages", 1).put("convert_status", 30)
                        .put("is_server_file", true);
                Item member = s.memberOf(objectId, me);
                if (member != null) {
                    file.put("creator", member.id);
                }
                s.items(objectId).put(file.id, file);
                Item page = new Item(s.newId("P"), "page");
                page.put("page_type", 0).put("page_file", file.id).put("width", data.optLong("width"))
                        .put("height", data.optLong("height")).put("sequence", s.nextSequence());
                s.items(objectId).put(page.id, page);
                s.push(objectId, "", "files", file.id, "ADD");
                s.push(objectId, "", "pages", page.id, "ADD");
                JSONArray ids = new JSONArray().put(new JSONObject().put("item_id", file.id))
                        .put(new JSONObject().put("item_id", page.id));
                return ChatCore.done(reqId, new JSONObject().put("file_id", ids.toString()));
            }
            case "SWITCH_PAGE":
            case "STOP_PAGE_SHARING": {
                if (mine == null || !Boolean.TRUE.equals(mine.props.get("is_presenter"))) {
                    return ChatCore.error(reqId, 403, "Only the presenter shares");
                }
                boolean sharing = "SWITCH_PAGE".equals(type);
                if (sharing && s.boardItem(objectId, data.optString("page_id")) == null) {
                    return ChatCore.error(reqId, 404, "No such page");
                }
                board.put("is_page_share_started", sharing).put("sharing_page", sharing ? data.optString("page_id") : "");
                for (Item r : s.itemsOfKind(objectId, "roster")) {
                    s.push(objectId, "", "rosters", r.id, "UPDATE");
                }
                SessionEvents.tell(s, objectId, sharing ? "PAGE_SWITCHED" : "PAGE_SHARING_STOPPED", data.optString("page_id"));
                return ChatCore.done(reqId, null);
            }
            case "CREATE_AND_START_DESKTOP_SHARING": {
                if (mine == null || !Boolean.TRUE.equals(mine.props.get("is_presenter"))) {
                    return ChatCore.error(reqId, 403, "Only the presenter shares");
                }
                // the screen share's page, and its conference (no media: reported ready)
                Item page = new Item(s.newId("P"), "page");
                page.put("page_type", 80).put("is_desktop_share", true).put("sequence", s.nextSequence());
                s.items(objectId).put(page.id, page);
                s.push(objectId, "", "pages", page.id, "ADD");
                board.put("desktop_share_is_in_progress", true).put("is_desktop_share_started", true)
                        .put("is_desktop_share_conf_ready", true).put("desktop_share_conf_address", "127.0.0.1")
                        .put("desktop_share_conf_id", board.str("meet_session_key")).put("desktop_share_id", page.id)
                        .put("sharing_page", page.id);
                changedRosters(s, objectId);
                return ChatCore.done(reqId, new JSONObject().put("page_id", page.id));
            }
            case "STOP_DESKTOP_SHARING":
            case "SET_DESKTOP_SHARE_STATUS":
                if (mine == null) {
                    return ChatCore.error(reqId, 403, "Not in the meet");
                }
                if ("STOP_DESKTOP_SHARING".equals(type)) {
                    String page = board.str("desktop_share_id");
                    board.put("desktop_share_is_in_progress", false).put("is_desktop_share_started", false)
                            .put("sharing_page", "");
                    SessionEvents.tell(s, objectId, "DS_STOPPED", page);
                } else {
                    String status = data.optString("status");
                    board.put("desktop_share_status", status);
                    if ("Paused".equals(status) || "Resumed".equals(status)) {
                        SessionEvents.tell(s, objectId, "Paused".equals(status) ? "DS_PAUSED" : "DS_RESUMED", board.str("desktop_share_id"));
                    }
                }
                return ChatCore.done(reqId, null);
            case "JOIN_AUDIO":
            case "LEAVE_AUDIO":
                if (mine == null) {
                    return ChatCore.error(reqId, 403, "Not in the meet");
                }
                boolean join = "JOIN_AUDIO".equals(type);
                mine.put("is_in_voip_session", join).put("update_types", 1);
                if (join) {
                    mine.put("is_voip_muted", data.optBoolean("mute")).put("ssrc", data.optLong("ssrc"));
                }
                board.put("is_audio_started", true);
                s.push(objectId, "", "rosters", mine.id, "UPDATE");
                return ChatCore.done(reqId, null);
            default:
                return null;
        }
    }

    /**
     * Time passed on the meet server: each meeting in progress tells its followers (its rosters' update) of its
     * length so far, and of its owner's plan limit when reached.
     */
    static void timePassed(ChatServer s) {
        for (Item b : new java.util.ArrayList<>(s.boards.values())) {
            if (meetOf(s, b.str("meet_session_key")) == b) {
                for (Item r : s.itemsOfKind(b.id, "roster")) {
                    s.push(b.id, "", "rosters", r.id, "UPDATE");
                }
            }
        }
    }

    /** The lists of a meet binder: its roster. */
    static JSONArray list(ChatServer s, String boardId, String property) throws JSONException {
        JSONArray out = new JSONArray();
        if ("rosters".equals(property)) {
            for (Item r : s.itemsOfKind(boardId, "roster")) {
                out.put(new JSONObject().put("id", r.id));
            }
        }
        return out;
    }

    /**
     * Properties of a meet binder that depend on who asks (my roster, the presenter's) and of its
     * rosters (a roster's user details come from the user); null for all others.
     */
    static Object value(ChatServer s, String me, String boardId, String itemId, String name) {
        Item board = s.boards.get(boardId);
        if (board == null || !Boolean.TRUE.equals(board.props.get("is_meet"))) {
            return null;
        }
        if (itemId.isEmpty()) {
            if ("my_roster".equals(name)) {
                Item r = rosterOf(s, boardId, me);
                return r == null ? null : r.id;
            }
            if ("presenter_roster".equals(name) || "host_roster".equals(name)) {
                for (Item r : s.itemsOfKind(boardId, "roster")) {
                    if (Boolean.TRUE.equals(r.props.get("presenter_roster".equals(name) ? "is_presenter" : "is_host"))) {
                        return r.id;
                    }
                }
                return "";
            }
            if ("is_other_video_started".equals(name)) {
                for (Item r : s.itemsOfKind(boardId, "roster")) {
                    if (!me.equals(r.str("user_id")) && Boolean.TRUE.equals(r.props.get("is_broadcast"))) {
                        return true;
                    }
                }
                return false;
            }
            if ("total_rosters".equals(name)) {
                return (long) s.itemsOfKind(boardId, "roster").size();
            }
            // the meeting's length so far, and whether it reached the limit of its owner's plan
            if ("meet_elapsed_time".equals(name) || "is_meet_expired".equals(name)) {
                if (!board.props.containsKey("meet_start_time")) {
                    return null;
                }
                long max = meetDurationMax(s, board.str("owner_user"));
                return "meet_elapsed_time".equals(name) ? (Object) elapsed(s, board) : max > 0 && elapsed(s, board) >= max;
            }
            return null;
        }
        Item roster = s.boardItem(boardId, itemId);
        if (roster == null || !"roster".equals(roster.kind)) {
            return null;
        }
        if ("id".equals(name)) {
            return roster.id;
        }
        if ("is_myself".equals(name)) {
            return me != null && me.equals(roster.str("user_id"));
        }
        if (roster.props.containsKey(name)) {
            return roster.props.get(name);
        }
        Item user = s.users.get(roster.str("user_id"));
        return user == null ? null : user.props.get(name);
    }
}
