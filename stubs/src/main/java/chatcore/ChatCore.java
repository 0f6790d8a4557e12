package chatcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the chat engine's native core (a native library that can't be had): one core of
 * the app, as MxBinderSdkCoreWrapper starts it. It takes JSON requests and answers
 * "[10000]&lt;json&gt;" (done) or "[10002]&lt;json&gt;" (error) from the store of {@link ChatServer}; the
 * later changes of a list it was asked to subscribe to, and its events (connection and user
 * state), go to its sink as the wrapper's onResponse(json, requestId).
 */
public final class ChatCore {

    /** The wrapper's onResponse. */
    public interface Sink {
        void onResponse(String json, String requestId);
    }

    private static final Map<Long, ChatCore> CORES = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong(1);

    private final long handle;
    private final Sink sink;
    private final String cacheDir;
    private final String host;
    private String me;
    private String eventsId;
    /** Subscribed lists by request id: {objectId, itemId, property}. */
    private final Map<String, String[]> lists = new ConcurrentHashMap<>();
    /** Subscribed binders (SUBSCRIBE_BOARD) by request id. */
    private final Map<String, String> boardSubs = new ConcurrentHashMap<>();

    private ChatCore(String cacheDir, String url, Sink sink) {
        this.handle = HANDLES.getAndIncrement();
        this.cacheDir = cacheDir;
        this.sink = sink;
        // The URL gives only its host, which the token lookup at sign-in uses. Nothing is sent to
        // that host, whereas a networked core talks to the server it is given.
        String h = "127.0.0.1";
        try {
            String parsed = url == null ? null : URI.create(url).getHost();
            if (parsed != null && !parsed.isEmpty()) {
                h = parsed;
            }
        } catch (IllegalArgumentException ignored) {
            // keep this machine
        }
        this.host = h;
    }

    /** Starts a core; its handle (never 0). */
    public static long init(String cacheDir, String url, Sink sink) {
        ChatCore core = new ChatCore(cacheDir, url, sink);
        CORES.put(core.handle, core);
        ChatServer.get().cores.add(core);
        return core.handle;
    }

    public static ChatCore of(long handle) {
        return CORES.get(handle);
    }

    public void uninit() {
        CORES.remove(handle);
        ChatServer.get().cores.remove(this);
        lists.clear();
        boardSubs.clear();
    }

    /** The signed-in user's id, or null. */
    public String getUserId() {
        return me;
    }

    // ---------------------------------------------------------------- requests

    public String sendRequest(String json, String requestId) {
        ChatServer s = ChatServer.get();
        try {
            JSONObject req = new JSONObject(json);
            JSONObject data = req.optJSONObject("data");
            String type = req.optString("type");
            if ("LOGIN_WITH_ACCESS_TOKEN".equals(type)) {
                // the directory is asked outside the store's lock: its server may be serving a call that waits for it
                return handle(s, type, requestId, "", "", data != null ? data : new JSONObject(), false);
            }
            synchronized (s) {
                return handle(s, type, requestId, req.optString("object_id", ""),
                        req.optString("item_id", ""), data != null ? data : new JSONObject(), req.optBoolean("subscribe"));
            }
        } catch (JSONException e) {
            return error(requestId, 400, "bad request: " + e.getMessage());
        }
    }

    static String done(String requestId, JSONObject data) {
        JSONObject r = new JSONObject();
        try {
            r.put("code", "SUCCESS").put("id", requestId).put("data", data != null ? data : new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return "[10000]" + r;
    }

    static String error(String requestId, int code, String description) {
        JSONObject r = new JSONObject();
        try {
            r.put("code", "ERROR").put("id", requestId).put("error_code", code).put("error_description", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return "[10002]" + r;
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static List<String> strings(JSONObject data, String key) {
        List<String> list = new ArrayList<>();
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optString(i));
        }
        return list;
    }

    private String handle(ChatServer s, String type, String reqId, String objectId, String itemId,
                          JSONObject data, boolean subscribe) throws JSONException {
        switch (type) {
            case "SUBSCRIBE_EVENTS":
                eventsId = reqId;
                // This reply always reports CONNECTED, though no connection is made. No later
                // CONNECTION_STATE event follows, because event() is only called with USER_STATE.
                return done(reqId, obj("event", "CONNECTION_STATE", "state", "CONNECTED"));
            case "LOGIN_WITH_ACCESS_TOKEN": {
                Item user = s.userOfToken(host, data.optString("access_token"));
                if (user == null) {
                    return error(reqId, 401, "The access token is not valid");
                }
                me = user.id;
                event(obj("event", "USER_STATE", "state", "ONLINE", "user_id", me));
                return done(reqId, obj("user_id", me));
            }
            case "LOGIN_WITH_ORG":
                // Every organization sign-in is refused with 401 here, so LOGIN_WITH_ACCESS_TOKEN
                // is the only way to sign in.
                return error(reqId, 401, "Sign-in with an organization's client is not offered");
            case "LOGOUT":
                me = null;
                lists.clear();
                boardSubs.clear();
                event(obj("event", "USER_STATE", "state", "OFFLINE", "user_id", ""));
                return done(reqId, null);
            case "UPDATE_DEVICE_TOKEN":
            // Accepted and dropped: the device token is not kept and no crash report goes
            // anywhere.
            case "UPLOAD_CRASH_REPORT":
                return done(reqId, null);
            default:
                break;
        }
        if (me == null) {
            return error(reqId, 403, "Not signed in");
        }
        switch (type) {
            case "RETRIEVE_LIST": {
                String property = data.optString("property");
                if (subscribe) {
                    lists.put(reqId, new String[]{objectId, itemId, property});
                }
                if ("files".equals(property) || "folders".equals(property)) {
                    // a folder's files and sub-folders come as the list of their ids itself (the data)
                    return GroupRequests.idList(reqId, list(s, objectId, itemId, property));
                }
                if ("page_comments".equals(property) || "file_activities".equals(property)) {
                    return done(reqId, obj(property, CommentRequests.list(s, objectId, itemId, property, data.optString("page_id"))));
                }
                return done(reqId, obj(property, list(s, objectId, itemId, property)));
            }
            case "RETRIEVE_PROPERTY": {
                JSONObject out = new JSONObject();
                for (String key : strings(data, "properties")) {
                    out.put(key, getString(objectId, itemId, key));
                }
                return done(reqId, out);
            }
            case "SUBSCRIBE_BOARD":
                if (!s.boards.containsKey(objectId) || s.memberOf(objectId, me) == null) {
                    return error(reqId, 1001, "No such binder");
                }
                boardSubs.put(reqId, objectId);
                return done(reqId, obj("state", "BOARD_STATE_UPTODATE"));
            case "UNSUBSCRIBE_BOARD":
                boardSubs.values().remove(objectId);
                return done(reqId, null);
            case "GET_USER_CAP":
                // These caps are fixed for every user except the meet duration and recording.
                // Those two come from MeetRequests, which reads them from the store.
                return done(reqId, obj("user_cap", obj("board_users_max", 500, "allow_meet_voip", true,
                        "allow_meet_video", true, "meet_duration_max", MeetRequests.meetDurationMax(s, me),
                        "allow_meet_recording", MeetRequests.recordsMeets(s, me))));
            case "UPDATE_ME": {
                Item u = s.users.get(me);
                for (Iterator<String> k = data.keys(); k.hasNext(); ) {
                    String key = k.next();
                    u.put(key, data.opt(key));
                }
                s.push(me, "", "profile", me, "UPDATE");
                return done(reqId, null);
            }
            case "CREATE_BOARD": {
                Item board = s.createBoard(me, data.optString("name"), false);
                return done(reqId, obj("id", s.userBoardOf(me, board.id).id, "board_id", board.id));
            }
            case "CREATE_CONVERSATION": {
                List<Item> others = invitees(s, data);
                others.remove(s.users.get(me));
                if (others.isEmpty()) {
                    return error(reqId, 404, "No such user");
                }
                Item peer = others.get(0);
                Item board = s.createBoard(me, "", true);
                s.addMember(board.id, peer.id, 200, false, null);
                return done(reqId, obj("id", s.userBoardOf(me, board.id).id, "board_id", board.id));
            }
            case "SUBSCRIBE_USER":
                lists.put(reqId, new String[]{me, "", "profile"});
                return done(reqId, null);
            case "UNSUBSCRIBE_USER":
                lists.values().removeIf(sub -> "profile".equals(sub[2]));
                return done(reqId, null);
            case "UPDATE_ME_UPDATE_THUMBNAIL": {
                Item u = s.users.get(me);
                u.put("picture", s.keepFile(cacheDir, data.optString("thumbnail_path")))
                        .put("picture2x", s.keepFile(cacheDir, data.optString("thumbnail2x_path")))
                        .put("picture4x", s.keepFile(cacheDir, data.optString("thumbnail4x_path")));
                s.push(me, "", "profile", me, "UPDATE");
                return done(reqId, null);
            }
            case "USER_CLEAR_USERBOARD_UNREAD_BADGE": {
                Item ub = s.userItems.get(me).get(data.optString("userboard_id"));
                if (ub == null) {
                    return error(reqId, 404, "No such binder");
                }
                ub.put("feed_unread_count", 0L);
                s.push(me, "", "user_boards", ub.id, "UPDATE");
                return done(reqId, null);
            }
            case "USER_CREATE_TAG":
            case "USER_UPDATE_TAG": {
                Map<String, Item> mine = s.userItems.get(me);
                JSONArray tags = data.optJSONArray("tags");
                if (tags == null) {
                    tags = new JSONArray().put(obj("key", data.optString("key"), "value", data.optString("value")));
                }
                for (int i = 0; i < tags.length(); i++) {
                    JSONObject t = tags.getJSONObject(i);
                    Item tag = null;
                    for (Item it : mine.values()) {
                        if ("tag".equals(it.kind) && t.optString("key").equals(it.str("key"))) {
                            tag = it;
                        }
                    }
                    String op = tag == null ? "ADD" : "UPDATE";
                    if (tag == null) {
                        tag = new Item(s.newId("G"), "tag");
                        mine.put(tag.id, tag);
                    }
                    tag.put("key", t.optString("key")).put("value", t.optString("value"));
                    s.push(me, "", "tags", tag.id, op);
                }
                return done(reqId, null);
            }
            case "USER_DELETE_TAG": {
                Item tag = s.userItems.get(me).remove(data.optString("usertag_id"));
                if (tag != null) {
                    s.push(me, "", "tags", tag.id, "DELETE");
                }
                return done(reqId, null);
            }
            case "GET_ORG_GROUP_CAP":
                // Every org gets these fixed false caps. has_sip here does not follow the
                // org_has_sip that CallRequests.orgValue reads from the users.
                return done(reqId, obj("group_cap", obj("has_branding", false, "has_board_owner_delegate", false,
                        "hide_belrazo_logo", false, "has_sip", false)));
            case "USER_QUERY_SHARED_BOARDS": {
                JSONArray shared = new JSONArray();
                for (String boardId : s.boardsOf(me)) {
                    if (s.memberOf(boardId, data.optString("user_id")) != null) {
                        shared.put(obj("id", s.userBoardOf(me, boardId).id));
                    }
                }
                return done(reqId, obj("user_boards", shared));
            }
            case "RETRIEVE_CONVERSATIONS": {
                List<Item> people = invitees(s, data);
                people.remove(s.users.get(me));
                JSONArray found = new JSONArray();
                for (String boardId : s.boardsOf(me)) {
                    Item b = s.boards.get(boardId);
                    List<Item> members = s.itemsOfKind(boardId, "member");
                    if (Boolean.TRUE.equals(b.props.get("isconversation")) && members.size() == people.size() + 1) {
                        boolean all = true;
                        for (Item p : people) {
                            all &= s.memberOf(boardId, p.id) != null;
                        }
                        if (all) {
                            found.put(obj("id", s.userBoardOf(me, boardId).id));
                        }
                    }
                }
                return done(reqId, obj("user_boards", found));
            }
            default:
                break;
        }
        String sign = SignRequests.handle(s, me, cacheDir, type, reqId, objectId, itemId, data);
        if (sign != null) {
            return sign;
        }
        String schedule = ScheduleRequests.handle(s, me, type, reqId, objectId, data);
        if (schedule != null) {
            return schedule;
        }
        String meet = MeetRequests.handle(s, me, type, reqId, objectId, data);
        meet = meet != null ? meet : CallRequests.handle(s, me, type, reqId, itemId, data);
        if (meet != null) {
            return meet;
        }
        String team = TeamRequests.handle(s, me, type, reqId, objectId, data);
        if (team != null) {
            return team;
        }
        // the rest are requests about a binder the user is a member of
        Item board = s.boards.get(objectId);
        Item mine = board == null ? null : s.memberOf(objectId, me);
        if (board == null || mine == null) {
            return userRequest(s, type, reqId, objectId, itemId, data);
        }
        boolean owner = Boolean.TRUE.equals(mine.props.get("is_owner"));
        String elements = AnnotationRequests.handle(s, type, reqId, objectId, itemId, data);
        if (elements != null) {
            return elements;
        }
        String comments = CommentRequests.handle(s, me, mine, owner, cacheDir, type, reqId, objectId, itemId, data);
        if (comments != null) {
            return comments;
        }
        switch (type) {
            case "UPDATE_BOARD":
                for (String key : new String[]{"name", "description"}) {
                    if (data.has(key)) {
                        board.put(key, data.optString(key));
                    }
                }
                board.put("updated_time", s.now());
                changedBoard(s, objectId, "BOARD_UPDATED");
                return done(reqId, null);
            case "UPLOAD_BOARD_COVER":
                board.put("cover_path", s.keepFile(cacheDir, data.optString("cover_path"))).put("has_cover", true);
                changedBoard(s, objectId, "BOARD_THUMBNAIL_UPDATED");
                return done(reqId, null);
            case "MUTE_BOARD":
            case "UNMUTE_BOARD":
                s.userBoardOf(me, objectId).put("is_notification_off", "MUTE_BOARD".equals(type));
                s.push(me, "", "user_boards", s.userBoardOf(me, objectId).id, "UPDATE");
                return done(reqId, null);
            case "BOARD_INVITE": {
                int access = data.optInt("access_type", 200);
                List<Item> people = invitees(s, data);
                TeamRequests.addUsers(s, data, people);
                String request = InviteRequests.invite(s, me, objectId, people, access, reqId);
                if (request != null) {
                    return request;
                }
                if (people.isEmpty()) {
                    return error(reqId, 404, "No such user");
                }
                for (Item p : people) {
                    s.addMember(objectId, p.id, access, false, me);
                }
                return done(reqId, null);
            }
            case "BOARD_UPDATE_USER": {
                Item m = s.boardItem(objectId, itemId);
                if (m == null) {
                    return error(reqId, 404, "No such member");
                }
                if (!owner) {
                    return error(reqId, 403, "Only the owner changes members' rights");
                }
                m.put("access_type", data.optInt("access_type"));
                s.push(objectId, "", "users", m.id, "UPDATE");
                return done(reqId, null);
            }
            case "BOARD_SET_OWNER_DELEGATE":
            case "BOARD_TRANSFER_OWNER": {
                Item m = s.boardItem(objectId, itemId);
                if (m == null) {
                    return error(reqId, 404, "No such member");
                }
                if (!owner) {
                    return error(reqId, 403, "Only the owner hands over the binder");
                }
                if ("BOARD_TRANSFER_OWNER".equals(type)) {
                    mine.put("is_owner", false).put("access_type", 200);
                    m.put("is_owner", true).put("access_type", 300);
                    board.put("owner_user", m.str("user_id"));
                    s.push(objectId, "", "users", mine.id, "UPDATE");
                } else {
                    m.put("is_delegate", data.optBoolean("is_owner_delegate"));
                }
                s.push(objectId, "", "users", m.id, "UPDATE");
                return done(reqId, null);
            }
            case "BOARD_EXPEL_USER": {
                Item m = s.boardItem(objectId, data.optString("user_id"));
                if (m == null) {
                    return error(reqId, 404, "No such member");
                }
                if (!owner) {
                    return error(reqId, 403, "Only the owner removes members");
                }
                s.removeMember(objectId, m, me);
                return done(reqId, null);
            }
            case "BOARD_LEAVE":
                s.removeMember(objectId, mine, me);
                if (s.itemsOfKind(objectId, "member").isEmpty()) {
                    s.deleteBoard(objectId);
                }
                return done(reqId, null);
            case "DELETE_BOARD":
                if (!owner) {
                    return error(reqId, 403, "Only the owner deletes the binder");
                }
                s.deleteBoard(objectId);
                return done(reqId, null);
            case "BOARD_ACCEPT":
            case "BOARD_DECLINE":
                if ("BOARD_DECLINE".equals(type)) {
                    s.removeMember(objectId, mine, null);
                } else {
                    mine.put("status", 200);
                }
                return done(reqId, null);
            case "BOARD_SEND_TYPING_INDICATION":
            // Neither is acted on. No typing state reaches the other members, and uploads finish
            // at once or by the timed local feed of createFile, so there is nothing to cancel.
            case "CANCEL_UPLOAD_FILE":
                return done(reqId, null);
            case "SUBSCRIBE_BOARD_PAGE":
                if (s.boardItem(objectId, itemId) == null) {
                    return error(reqId, 404, "No such page");
                }
                lists.put(reqId, new String[]{objectId, "", "page:" + itemId});
                return done(reqId, null);
            case "UNSUBSCRIBE_BOARD_PAGE":
                lists.values().removeIf(sub -> sub[0].equals(objectId) && sub[2].equals("page:" + itemId));
                return done(reqId, null);
            case "GET_COMMENT_ROSTER":
                return MessageRequests.commentRoster(s, reqId, objectId, data);
            case "QUERY_OBJECT_BY_SEQUENCE": {
                for (Item i : s.items(objectId).values()) {
                    if (data.optLong("sequence") == ((Number) valueOr(i, "sequence", 0L)).longValue()) {
                        return done(reqId, obj("item_id", i.id));
                    }
                }
                return error(reqId, 404, "No such object");
            }
            case "BOARD_GET_BOTS":
                // No binder has bots in this stub.
                return done(reqId, obj("bots", new JSONArray()));
            case "BOARD_CREATE_TAG":
            case "BOARD_CREATE_OR_UPDATE_TAG": {
                JSONArray tags = data.optJSONArray("tags");
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    JSONObject t = tags.getJSONObject(i);
                    Item tag = null;
                    for (Item it : s.itemsOfKind(objectId, "tag")) {
                        if (t.optString("key").equals(it.str("name"))) {
                            tag = it;
                        }
                    }
                    if (tag != null && "BOARD_CREATE_TAG".equals(type)) {
                        continue;
                    }
                    String op = tag == null ? "ADD" : "UPDATE";
                    if (tag == null) {
                        tag = new Item(s.newId("G"), "tag");
                        s.items(objectId).put(tag.id, tag);
                    }
                    tag.put("name", t.optString("key")).put("string_value", t.optString("value"));
                    s.push(objectId, "", "tags", tag.id, op);
                }
                return done(reqId, null);
            }
            case "UPDATE_PAGE": {
                Item page = s.boardItem(objectId, itemId);
                if (page == null) {
                    return error(reqId, 404, "No such page");
                }
                if (data.has("rotate")) {
                    // the page turns by the degrees asked, from where it stands
                    page.put("rotate", (((Number) valueOr(page, "rotate", 0L)).longValue() + data.optLong("rotate")) % 360);
                }
                if (data.has("new_name")) {
                    page.put("name", data.optString("new_name"));
                }
                s.push(objectId, "", "pages", page.id, "UPDATE");
                s.push(objectId, "", "page:" + page.id, page.id, "UPDATE");
                return done(reqId, null);
            }
            case "BOARD_DELETE_PAEG":
                for (String id : strings(data, "pages")) {
                    if (s.items(objectId).remove(id) != null) {
                        s.push(objectId, "", "pages", id, "DELETE");
                    }
                }
                return done(reqId, null);
            case "CREATE_COMMENT": {
                Item comment = new Item(s.newId("C"), "comment");
                comment.put("text", data.optString("text")).put("rich_text", data.optString("text"))
                        .put("created_time", s.now()).put("creator", mine.id);
                if (data.has("source_text")) {
                    comment.put("source_text", data.optString("source_text"));
                }
                if (data.has("media_path")) {
                    comment.put("media_path", s.keepFile(cacheDir, data.optString("media_path")))
                            .put("media_name", data.optString("media_name"))
                            .put("media_length", data.optLong("media_length"));
                }
                s.items(objectId).put(comment.id, comment);
                Item feed = s.addFeed(objectId, me, 102, comment);
                feed.put("comment", comment.id);
                s.push(objectId, "", "comments", comment.id, "ADD");
                return done(reqId, obj("id", feed.id));
            }
            case "UPDATE_COMMENT": {
                Item feed = s.boardItem(objectId, itemId);
                Item comment = feed == null ? null : s.boardItem(objectId, feed.str("comment"));
                if (comment == null) {
                    return error(reqId, 404, "No such message");
                }
                if (!mine.id.equals(comment.str("creator"))) {
                    return error(reqId, 403, "Only the writer edits a message");
                }
                comment.put("text", data.optString("text")).put("rich_text", data.optString("text"))
                        .put("is_edited", true).put("updated_time", s.now());
                if (data.has("source_text")) {
                    comment.put("source_text", data.optString("source_text"));
                }
                s.push(objectId, "", "feeds", feed.id, "UPDATE");
                return done(reqId, null);
            }
            case "DELETE_FEED": {
                Item feed = s.boardItem(objectId, itemId);
                if (feed == null) {
                    return error(reqId, 404, "No such message");
                }
                if (!mine.id.equals(feed.str("actor")) && !owner) {
                    return error(reqId, 403, "Only the writer or the owner deletes a message");
                }
                s.items(objectId).remove(feed.id);
                if (feed.str("comment") != null) {
                    s.items(objectId).remove(feed.str("comment"));
                }
                s.push(objectId, "", "feeds", feed.id, "DELETE");
                return done(reqId, null);
            }
            case "UPDATE_FEED": {
                Item feed = s.boardItem(objectId, itemId);
                if (feed == null) {
                    return error(reqId, 404, "No such feed");
                }
                if (data.has("is_favorite")) {
                    favorites(feed).remove(me);
                    if (data.optBoolean("is_favorite")) {
                        favorites(feed).add(me);
                        feed.put("favorite_time", s.now());
                    }
                    s.push(me, "", "favorites", feed.id, data.optBoolean("is_favorite") ? "ADD" : "DELETE");
                    s.push(objectId, "", "favorites", feed.id, data.optBoolean("is_favorite") ? "ADD" : "DELETE");
                }
                if (data.has("is_pinned")) {
                    feed.put("is_pinned", data.optBoolean("is_pinned"));
                }
                if (data.has("status")) {
                    feed.put("status", data.optInt("status"));
                    InviteRequests.statusSet(s, me, objectId, feed, data.optInt("status"));
                }
                s.push(objectId, "", "feeds", feed.id, "UPDATE");
                return done(reqId, null);
            }
            case "CREATE_FILE":
                return createFile(s, reqId, objectId, data);
            case "CANCEL_UPLOAD": {
                Item feed = s.boardItem(objectId, itemId);
                if (feed == null || !Boolean.FALSE.equals(feed.props.get("is_server_feed"))) {
                    return error(reqId, 404, "No such upload");
                }
                if (!mine.id.equals(feed.str("actor"))) {
                    return error(reqId, 403, "Only the uploader cancels an upload");
                }
                // the file goes with its upload
                Item file = s.boardItem(objectId, feed.str("file"));
                if (file != null) {
                    deleteTree(s, objectId, file);
                }
                s.items(objectId).remove(feed.str("resource"));
                s.items(objectId).remove(feed.id);
                s.push(objectId, "", "feeds", feed.id, "DELETE");
                return done(reqId, null);
            }
            case "BOARD_COPY_FEED": {
                Item feed = s.boardItem(objectId, itemId);
                String to = data.optString("to_board_id");
                if (feed == null) {
                    return error(reqId, 404, "No such feed");
                }
                if (!s.boards.containsKey(to) || s.memberOf(to, me) == null) {
                    return error(reqId, 404, "No such binder");
                }
                // the feed's file, or its resource made a file, goes into the binder (its folder)
                Item file = s.boardItem(objectId, feed.str("file"));
                Item res = s.boardItem(objectId, feed.str("resource"));
                if (file == null && res == null) {
                    return error(reqId, 400, "The feed has nothing to copy");
                }
                String folder = data.optString("to_folder", "");
                if (file != null) {
                    copyFile(s, objectId, file, to, folder);
                } else {
                    createFile(s, reqId, to, obj("name", res.str("name"), "path", res.str("path"), "folder", folder));
                }
                return done(reqId, null);
            }
            case "CREATE_FOLDER": {
                Item folder = new Item(s.newId("D"), "folder");
                folder.put("name", data.optString("name")).put("parent_folder", itemId)
                        .put("created_time", s.now()).put("updated_time", s.now());
                s.items(objectId).put(folder.id, folder);
                s.push(objectId, itemId, "folders", folder.id, "ADD");
                return done(reqId, obj("id", folder.id, "folder_id", folder.id));
            }
            case "UPDATE_FOLDER":
            case "FILE_PAGE": {
                Item item = s.boardItem(objectId, itemId);
                if (item == null) {
                    return error(reqId, 404, "No such item");
                }
                item.put("name", data.optString("name", data.optString("new_name"))).put("updated_time", s.now());
                s.push(objectId, item.str("parent_folder"), "folder".equals(item.kind) ? "folders" : "files", item.id, "UPDATE");
                return done(reqId, null);
            }
            case "DELETE_FOLDER": {
                Item folder = s.boardItem(objectId, data.optString("folder_id"));
                if (folder == null) {
                    return error(reqId, 404, "No such folder");
                }
                deleteTree(s, objectId, folder);
                return done(reqId, null);
            }
            case "DELETE_FILE":
                for (String id : strings(data, "files")) {
                    Item f = s.boardItem(objectId, id);
                    if (f != null) {
                        deleteTree(s, objectId, f);
                    }
                }
                return done(reqId, null);
            case "BOARD_MOVE_FILE":
            case "BOARD_COPY_FILE": {
                String to = data.optString("to_board_id", objectId);
                if (data.has("to_new_board_name")) {
                    to = s.createBoard(me, data.optString("to_new_board_name"), false).id;
                }
                if (!s.boards.containsKey(to) || s.memberOf(to, me) == null) {
                    return error(reqId, 404, "No such binder");
                }
                String folder = data.optString("to_folder_id", "");
                for (String id : strings(data, "files")) {
                    Item f = s.boardItem(objectId, id);
                    if (f == null) {
                        continue;
                    }
                    if ("BOARD_MOVE_FILE".equals(type) && to.equals(objectId)) {
                        String from = f.str("parent_folder");
                        f.put("parent_folder", folder);
                        s.push(objectId, from, "files", f.id, "DELETE");
                        s.push(objectId, folder, "files", f.id, "ADD");
                    } else {
                        copyFile(s, objectId, f, to, folder);
                        if ("BOARD_MOVE_FILE".equals(type)) {
                            deleteTree(s, objectId, f);
                        }
                    }
                }
                return done(reqId, null);
            }
            case "CREATE_TODO": {
                Item todo = new Item(s.newId("T"), "todo");
                todo.put("name", data.optString("name")).put("note", data.optString("note"))
                        .put("created_time", s.now()).put("creator", mine.id).put("binder_id", objectId)
                        .put("is_completed", false).put("is_marked", false).put("sequence", s.nextSequence())
                        .put("is_server_todo", true);
                s.items(objectId).put(todo.id, todo);
                s.push(objectId, "", "todos", todo.id, "ADD");
                s.addFeed(objectId, me, 600, todo).put("todo", todo.id);
                return done(reqId, obj("id", todo.id));
            }
            case "UPDATE_TODO": {
                Item todo = s.boardItem(objectId, itemId);
                if (todo == null) {
                    return error(reqId, 404, "No such to-do");
                }
                for (Iterator<String> k = data.keys(); k.hasNext(); ) {
                    String key = k.next();
                    if ("assignee".equals(key)) {
                        todo.put(key, data.optString(key));
                    } else {
                        // a reminder is the member's own (my_reminder_time reads it)
                        todo.put("my_reminder_time".equals(key) ? key + " " + me : key, data.opt(key));
                    }
                }
                s.push(objectId, "", "todos", todo.id, "UPDATE");
                TodoRequests.activity(s, me, objectId, todo, 602);
                return done(reqId, null);
            }
            case "DELETE_TODO": {
                Item todo = s.boardItem(objectId, itemId);
                if (todo == null) {
                    return error(reqId, 404, "No such to-do");
                }
                s.items(objectId).remove(todo.id);
                s.push(objectId, "", "todos", todo.id, "DELETE");
                return done(reqId, null);
            }
            case "CREATE_TODO_COMMENT": {
                Item todo = s.boardItem(objectId, itemId);
                if (todo == null) {
                    return error(reqId, 404, "No such to-do");
                }
                Item comment = new Item(s.newId("C"), "comment");
                comment.put("text", data.optString("text")).put("rich_text", data.optString("text"))
                        .put("created_time", s.now()).put("creator", mine.id);
                s.items(objectId).put(comment.id, comment);
                todo.put("comment_count", ((Number) valueOr(todo, "comment_count", 0)).intValue() + 1);
                Item feed = s.addFeed(objectId, me, 605, todo);
                feed.put("todo", todo.id).put("todo_comment", comment.id);
                s.push(objectId, itemId, "todo_activities", feed.id, "ADD");
                return done(reqId, obj("id", comment.id));
            }
            case "UPDATE_TODO_COMMENT":
            case "DELETE_TODO_COMMENT":
            case "CREATE_TODO_REFERENCES":
            case "DELETE_TODO_REFERENCE":
            case "COPY_TODO":
                return TodoRequests.handle(s, me, mine, type, reqId, objectId, itemId, data);
            default:
                String note = NoteRequests.handle(s, me, cacheDir, type, reqId, objectId, itemId, data);
                if (note != null) {
                    return note;
                }
                String pageRequest = PageRequests.handle(s, me, type, reqId, objectId, data, host);
                if (pageRequest != null) {
                    return pageRequest;
                }
                return error(reqId, 400, "The core does not take " + type);
        }
    }

    /** Requests about the user's own items (user boards, categories). */
    private String userRequest(ChatServer s, String type, String reqId, String objectId, String itemId,
                               JSONObject data) throws JSONException {
        Map<String, Item> mine = s.userItems.get(me);
        switch (type) {
            case "UPDATE_USER_BOARD": {
                Item ub = mine.get(itemId);
                if (ub == null) {
                    return error(reqId, 404, "No such binder");
                }
                for (Iterator<String> k = data.keys(); k.hasNext(); ) {
                    String key = k.next();
                    ub.put(key, data.opt(key));
                }
                s.push(me, "", "user_boards", ub.id, "UPDATE");
                return done(reqId, null);
            }
            case "USER_CREATE_CATEGORY": {
                Item c = new Item(s.newId("K"), "category");
                c.put("name", data.optString("name")).put("sequence", s.nextSequence()).put("is_default", false);
                mine.put(c.id, c);
                s.push(me, "", "categories", c.id, "ADD");
                return done(reqId, obj("id", c.id));
            }
            case "USER_UPDATE_CATEGORY":
            case "USER_DELETE_CATEGORY": {
                Item c = mine.get(itemId);
                if (c == null) {
                    return error(reqId, 404, "No such category");
                }
                if ("USER_DELETE_CATEGORY".equals(type)) {
                    mine.remove(itemId);
                } else {
                    c.put("name", data.optString("name"));
                }
                s.push(me, "", "categories", c.id, "USER_DELETE_CATEGORY".equals(type) ? "DELETE" : "UPDATE");
                return done(reqId, null);
            }
            case "DUPLICATE_BOARD": {
                // the engine copies the binder (its description, cover and top files) under the new name, the user
                // owning the copy, and answers the user's entry of it
                String from = data.optString("id");
                if (!s.boards.containsKey(from) || s.memberOf(from, me) == null) {
                    return error(reqId, 404, "No such binder");
                }
                Item source = s.boards.get(from);
                Item copy = s.createBoard(me, data.optString("name"), Boolean.TRUE.equals(source.props.get("isconversation")));
                for (String key : new String[]{"description", "cover_path", "has_cover"}) {
                    if (source.props.containsKey(key)) {
                        copy.put(key, source.props.get(key));
                    }
                }
                for (Item f : s.itemsOfKind(from, "file")) {
                    if (valueOr(f, "parent_folder", "").toString().isEmpty()) {
                        copyFile(s, from, f, copy.id, "");
                    }
                }
                s.push(me, "", "user_boards", s.userBoardOf(me, copy.id).id, "UPDATE");
                return done(reqId, obj("id", s.userBoardOf(me, copy.id).id, "board_id", copy.id));
            }
            default:
                String contacts = ContactRequests.handle(s, me, type, reqId, data);
                if (contacts != null) {
                    return contacts;
                }
                if (s.boards.containsKey(objectId)) {
                    return error(reqId, 403, "Not a member of the binder");
                }
                return error(reqId, s.boards.isEmpty() && objectId.isEmpty() ? 400 : 404,
                        "The core does not take " + type + " for " + objectId);
        }
    }

    private static Object valueOr(Item item, String key, Object dflt) {
        Object v = item.props.get(key);
        return v != null ? v : dflt;
    }

    @SuppressWarnings("unchecked")
    private static java.util.Set<String> favorites(Item feed) {
        Object v = feed.props.get("favorited_by");
        if (v == null) {
            v = new java.util.LinkedHashSet<String>();
            feed.props.put("favorited_by", v);
        }
        return (java.util.Set<String>) v;
    }

    private List<Item> invitees(ChatServer s, JSONObject data) {
        List<Item> people = new ArrayList<>();
        for (String id : strings(data, "user_ids")) {
            if (s.users.containsKey(id)) {
                people.add(s.users.get(id));
            }
        }
        List<String> uniqueIds = strings(data, "unique_ids");
        JSONObject orgs = data.optJSONObject("org_unique_ids");
        if (orgs == null) {
            orgs = data.optJSONObject("cross_org_unique_ids");
        }
        for (Iterator<String> k = orgs == null ? null : orgs.keys(); k != null && k.hasNext(); ) {
            uniqueIds.addAll(strings(orgs, k.next()));
        }
        // the SDK's form: [{"org_id": .., "unique_ids": [..]}, ..]
        JSONArray orgList = data.optJSONArray("cross_org_unique_ids");
        for (int i = 0; orgList != null && i < orgList.length(); i++) {
            JSONObject org = orgList.optJSONObject(i);
            if (org != null) {
                uniqueIds.addAll(strings(org, "unique_ids"));
            }
        }
        for (String u : uniqueIds) {
            Item user = s.userByUniqueId(u);
            if (user != null && !people.contains(user)) {
                people.add(user);
            }
        }
        for (String e : strings(data, "emails")) {
            Item user = s.userByEmail(e);
            if (user != null && !people.contains(user)) {
                people.add(user);
            }
        }
        return people;
    }

    private String createFile(ChatServer s, String reqId, String boardId, JSONObject data) throws JSONException {
        String kind = data.optString("type", "resource");
        String folder = data.optString("folder", "");
        String path = s.keepFile(cacheDir, data.optString("path", null));
        String name = data.optString("name");
        Item res = new Item(s.newId("R"), "resource");
        long length = path == null ? 0 : new File(path).length();
        res.put("name", name).put("path", path == null ? "" : path).put("content_path", path == null ? "" : path)
                .put("url", data.optString("url"))
                .put("content_length", length)
                .put("content_type", kind).put("status", 30);
        s.items(boardId).put(res.id, res);
        Item file = new Item(s.newId("FL"), "file");
        file.put("name", name).put("parent_folder", folder).put("created_time", s.now())
                .put("updated_time", s.now()).put("creator", s.memberOf(boardId, me).id)
                .put("is_server_file", true).put("convert_status", 30).put("original_resource", res.id)
                .put("total_pages", 1);
        res.put("resource_file", file.id);
        s.items(boardId).put(file.id, file);
        Item page = new Item(s.newId("P"), "page");
        page.put("page_type", "image".equals(kind) ? 10 : "url".equals(kind) ? 60 : "web".equals(kind) ? 20
                : "video".equals(kind) ? 70 : "location".equals(kind) ? 90 : "whiteboard".equals(kind) ? 0 : 70)
                .put("page_file", file.id).put("width", data.optLong("width")).put("height", data.optLong("height"))
                .put("original_path", path == null ? "" : path)
                .put("background_path", path == null ? "" : path)
                .put("thumbnail_path", s.keepFile(cacheDir, data.optString("thumbnail_path", path)))
                .put("is_playable", "video".equals(kind)).put("sequence", s.nextSequence())
                .put("original_resource", res.id).put("url", data.optString("url"));
        if ("video".equals(kind)) {
            // a video's page plays its video (the vector)
            page.put("vector_path", path == null ? "" : path).put("vector_name", name);
        }
        if (data.optJSONObject("tags") != null) {
            page.put("tags", data.optJSONObject("tags").toString());
        }
        if ("web".equals(kind)) {
            page.put("vector_path", page.str("original_path"));
        }
        s.items(boardId).put(page.id, page);
        s.push(boardId, folder, "files", file.id, "ADD");
        s.push(boardId, "", "pages", page.id, "ADD");
        Item feed = s.addFeed(boardId, me, 200, file);
        feed.put("file", file.id).put("resource", res.id).put("pages", listOf(page.id));
        // No bytes move. A slow line is imitated by stamping when the upload would end: now() plus
        // length*1000/uploadRate. For example, 2,000,000 bytes at a rate of 500,000 end 4,000
        // after now().
        if (s.uploadRate > 0 && length > 0) {
            // over a slow line the file is uploading (a local feed) until its size has gone over it
            feed.put("is_server_feed", false).put("upload_done_time", s.now() + length * 1000 / s.uploadRate);
        }
        return done(reqId, obj("id", file.id));
    }

    private static List<String> listOf(String... ids) {
        List<String> l = new ArrayList<>();
        for (String id : ids) {
            l.add(id);
        }
        return l;
    }

    private void copyFile(ChatServer s, String fromBoard, Item file, String toBoard, String toFolder) {
        Item copy = new Item(s.newId("FL"), "file");
        copy.props.putAll(file.props);
        copy.put("parent_folder", toFolder).put("created_time", s.now())
                .put("creator", s.memberOf(toBoard, me).id);
        s.items(toBoard).put(copy.id, copy);
        List<String> pages = new ArrayList<>();
        for (Item p : s.itemsOfKind(fromBoard, "page")) {
            if (file.id.equals(p.str("page_file"))) {
                Item pc = new Item(s.newId("P"), "page");
                pc.props.putAll(p.props);
                pc.put("page_file", copy.id);
                s.items(toBoard).put(pc.id, pc);
                pages.add(pc.id);
            }
        }
        s.push(toBoard, toFolder, "files", copy.id, "ADD");
        // the copy is told in the binder it lands in, as a new file is
        s.addFeed(toBoard, me, 200, copy).put("file", copy.id).put("pages", pages);
    }

    private void deleteTree(ChatServer s, String boardId, Item item) {
        if ("folder".equals(item.kind)) {
            for (Item child : new ArrayList<>(s.items(boardId).values())) {
                if (item.id.equals(child.str("parent_folder"))) {
                    deleteTree(s, boardId, child);
                }
            }
        }
        s.items(boardId).remove(item.id);
        s.push(boardId, item.str("parent_folder"), "folder".equals(item.kind) ? "folders" : "files", item.id, "DELETE");
        PageRequests.dropPages(s, boardId, item);
    }

    private void changedBoard(ChatServer s, String boardId, String event) {
        for (Item m : s.itemsOfKind(boardId, "member")) {
            Item ub = s.userBoardOf(m.str("user_id"), boardId);
            if (ub != null) {
                s.push(m.str("user_id"), "", "user_boards", ub.id, "UPDATE");
            }
        }
        s.pushBoardEvent(boardId, event);
    }

    // ---------------------------------------------------------------- lists

    private JSONArray list(ChatServer s, String objectId, String itemId, String property) throws JSONException {
        JSONArray out = MessageRequests.list(s, me, objectId, property);
        if (out != null) {
            return out;
        }
        if ("group_users".equals(property)) {
            return TeamRequests.list(objectId);
        }
        out = new JSONArray();
        if (s.users.containsKey(objectId)) {
            Map<String, Item> items = s.userItems.get(objectId);
            switch (property) {
                case "user_boards":
                    add(out, items.values(), "user_board");
                    break;
                case "categories":
                    add(out, items.values(), "category");
                    break;
                case "tags":
                    add(out, items.values(), "tag");
                    break;
                case "call_logs":
                    add(out, items.values(), "call_log");
                    break;
                case "groups":
                    add(out, items.values(), "team");
                    break;
                case "contacts":
                    for (Item u : s.users.values()) {
                        if (!u.id.equals(objectId) && !ContactRequests.removed(s, objectId, u.id)) {
                            Item c = items.get("c" + u.id);
                            if (c == null) {
                                c = new Item("c" + u.id, "contact").put("user_id", u.id);
                                items.put(c.id, c);
                            }
                            out.put(obj("id", c.id));
                        }
                    }
                    break;
                case "todos":
                case "favorites":
                    for (String boardId : s.boardsOf(objectId)) {
                        for (Item i : s.items(boardId).values()) {
                            if ("todos".equals(property) ? "todo".equals(i.kind)
                                    : "feed".equals(i.kind) && favorites(i).contains(objectId)) {
                                out.put(obj("id", i.id, "board_id", boardId));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            return out;
        }
        if (!s.boards.containsKey(objectId)) {
            return out;
        }
        JSONArray sign = SignRequests.list(s, objectId, itemId, property);
        if (sign != null) {
            return sign;
        }
        switch (property) {
            case "users":
                add(out, s.items(objectId).values(), "member");
                break;
            case "feeds":
                add(out, s.items(objectId).values(), "feed");
                break;
            case "pending_invites":
                return InviteRequests.list(s, objectId);
            case "todos":
                add(out, s.items(objectId).values(), "todo");
                break;
            case "tags":
                add(out, s.items(objectId).values(), "tag");
                break;
            case "files":
            case "folders":
                for (Item i : s.items(objectId).values()) {
                    if (("files".equals(property) ? "file" : "folder").equals(i.kind)
                            && itemId.equals(valueOr(i, "parent_folder", ""))) {
                        out.put(obj("id", i.id));
                    }
                }
                break;
            case "pages":
                for (Item i : s.items(objectId).values()) {
                    if ("page".equals(i.kind) && (itemId.isEmpty() || itemId.equals(i.str("page_file")))) {
                        out.put(obj("id", i.id));
                    }
                }
                break;
            case "favorites":
                for (Item i : s.items(objectId).values()) {
                    if ("feed".equals(i.kind) && favorites(i).contains(me)) {
                        out.put(obj("id", i.id));
                    }
                }
                break;
            case "rosters":
                return MeetRequests.list(s, objectId, property);
            case "elements":
                return AnnotationRequests.list(s, objectId, itemId);
            case "todo_references":
                return TodoRequests.list(s, objectId, itemId);
            case "todo_activities":
                for (Item i : s.items(objectId).values()) {
                    if ("feed".equals(i.kind) && itemId.equals(i.str("todo"))) {
                        out.put(obj("id", i.id));
                    }
                }
                break;
            default:
                break;
        }
        return out;
    }

    private static void add(JSONArray out, Iterable<Item> items, String kind) throws JSONException {
        for (Item i : items) {
            if (kind.equals(i.kind)) {
                out.put(obj("id", i.id));
            }
        }
    }

    // ---------------------------------------------------------------- pushes and events

    private void event(JSONObject data) throws JSONException {
        if (eventsId != null) {
            sink.onResponse(obj("code", "SUCCESS", "id", eventsId, "data", data).toString(), eventsId);
        }
    }

    void onListChanged(String objectId, String itemId, String property, String changedId, String operation) {
        if (me == null) {
            return;
        }
        for (Map.Entry<String, String[]> e : lists.entrySet()) {
            String[] sub = e.getValue();
            if (sub[0].equals(objectId) && sub[2].equals(property) && sub[1].equals(itemId == null ? "" : itemId)) {
                try {
                    JSONArray items = new JSONArray().put(obj("id", changedId, "operation", operation));
                    sink.onResponse(obj("code", "SUCCESS", "id", e.getKey(), "data", obj(property, items)).toString(), e.getKey());
                } catch (JSONException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    void onBoardEvent(String boardId, String event) {
        for (Map.Entry<String, String> e : boardSubs.entrySet()) {
            if (e.getValue().equals(boardId)) {
                try {
                    JSONObject data = obj("state", "BOARD_STATE_UPTODATE",
                            "event", new JSONArray().put(obj("name", event)));
                    sink.onResponse(obj("code", "SUCCESS", "id", e.getKey(), "data", data).toString(), e.getKey());
                } catch (JSONException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    // ---------------------------------------------------------------- properties

    private Object value(String objectId, String itemId, String name) {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            return valueOf(s, objectId, itemId == null ? "" : itemId, name);
        }
    }

    private Object valueOf(ChatServer s, String objectId, String itemId, String name) {
        Item user = s.users.get(objectId);
        if (user != null) {
            if (itemId.isEmpty()) {
                if ("is_myself".equals(name)) {
                    return objectId.equals(me);
                }
                return user.props.get(name);
            }
            Item item = s.userItems.get(objectId).get(itemId);
            if (item == null) {
                item = s.formerUserBoards.get(itemId);
            }
            if (item == null) {
                return null;
            }
            if (item.props.containsKey(name)) {
                return item.props.get(name);
            }
            if ("user_board".equals(item.kind)) {
                if ("inner_board_id".equals(name)) {
                    return item.str("board_id");
                }
                return valueOf(s, item.str("board_id"), "", name);
            }
            if ("contact".equals(item.kind)) {
                return valueOf(s, item.str("user_id"), "", name);
            }
            return null;
        }
        Item board = s.boards.get(objectId);
        if (board == null) {
            board = s.formerBoards.get(objectId);
        }
        if (board == null && s.users.containsKey(itemId)) {
            return TeamRequests.value(s, objectId, itemId, name);
        }
        if (board == null) {
            return CallRequests.orgValue(s, objectId, name);
        }
        Object sign = SignRequests.value(s, me, objectId, itemId, name);
        if (sign != null) {
            return sign;
        }
        Object meet = MeetRequests.value(s, me, objectId, itemId, name);
        if (meet != null) {
            return meet;
        }
        if (itemId.isEmpty()) {
            Item mine = s.memberOf(objectId, me);
            switch (name) {
                case "board_id":
                    return objectId;
                case "total_members":
                    return (long) s.itemsOfKind(objectId, "member").size();
                case "total_pending_invites":
                    return InviteRequests.count(s, objectId);
                case "members":
                    return ids(s.itemsOfKind(objectId, "member"));
                case "files":
                    return ids(s.itemsOfKind(objectId, "file"));
                case "pages":
                    return ids(s.itemsOfKind(objectId, "page"));
                case "total_todos":
                    return (long) s.itemsOfKind(objectId, "todo").size();
                case "last_feed": {
                    List<Item> feeds = s.itemsOfKind(objectId, "feed");
                    return feeds.isEmpty() ? null : feeds.get(feeds.size() - 1).id;
                }
                case "owner": {
                    Item owner = s.memberOf(objectId, board.str("owner_user"));
                    return owner == null ? null : owner.id;
                }
                case "myself":
                    return mine == null ? null : mine.id;
                case "user_board": {
                    Item ub = s.userBoardOf(me, objectId);
                    return ub == null ? null : ub.id;
                }
                case "access_type":
                case "is_owner":
                case "is_delegate":
                    return mine == null ? null : mine.props.get(name);
                case "is_notification_off":
                case "is_send_notification_off": {
                    Item ub = s.userBoardOf(me, objectId);
                    return ub == null ? null : ub.props.get("is_notification_off");
                }
                default:
                    return board.props.get(name);
            }
        }
        Item item = s.boardItem(objectId, itemId);
        if (item == null) {
            // the user a feed names (a request's invitee, a member added or removed), member or not
            return s.users.containsKey(itemId) ? valueOf(s, itemId, "", name) : null;
        }
        if ("member".equals(item.kind)) {
            if ("is_myself".equals(name)) {
                return me != null && me.equals(item.str("user_id"));
            }
            if (item.props.containsKey(name)) {
                return item.props.get(name);
            }
            return valueOf(s, item.str("user_id"), "", name);
        }
        if ("feed".equals(item.kind) && "is_favorite".equals(name)) {
            return favorites(item).contains(me);
        }
        if ("todo".equals(item.kind) && "my_reminder_time".equals(name)) {
            return item.props.get(name + " " + me);
        }
        if ("comment".equals(item.kind) && "is_myself".equals(name)) {
            Item m = s.boardItem(objectId, item.str("creator"));
            return m != null && me != null && me.equals(m.str("user_id"));
        }
        return item.props.get(name);
    }

    private static List<String> ids(List<Item> items) {
        List<String> l = new ArrayList<>();
        for (Item i : items) {
            l.add(i.id);
        }
        return l;
    }

    public String getString(String objectId, String itemId, String name) {
        Object v = value(objectId, itemId, name);
        return v == null || v instanceof List || v instanceof java.util.Set ? "" : String.valueOf(v);
    }

    public long getLong(String objectId, String itemId, String name) {
        Object v = value(objectId, itemId, name);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof String) {
            try {
                return Long.parseLong((String) v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public int getInt(String objectId, String itemId, String name) {
        return (int) getLong(objectId, itemId, name);
    }

    public boolean getBool(String objectId, String itemId, String name) {
        Object v = value(objectId, itemId, name);
        return v instanceof Boolean ? (Boolean) v : v instanceof Number && ((Number) v).longValue() != 0;
    }

    public String[] getStringArray(String objectId, String itemId, String name) {
        Object v = value(objectId, itemId, name);
        if (v instanceof List) {
            List<?> l = (List<?>) v;
            String[] out = new String[l.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = String.valueOf(l.get(i));
            }
            return out;
        }
        return new String[0];
    }

    /** Hands an item of a list with its fields (a meet's session event) to the subscribers of the list. */
    void onListItem(String objectId, String property, JSONObject item) throws JSONException {
        for (Map.Entry<String, String[]> e : lists.entrySet()) {
            String[] sub = e.getValue();
            if (me != null && sub[0].equals(objectId) && sub[2].equals(property) && sub[1].isEmpty()) {
                JSONObject data = obj(property, new JSONArray().put(item));
                sink.onResponse(obj("code", "SUCCESS", "id", e.getKey(), "data", data).toString(), e.getKey());
            }
        }
    }
}

