package chatcore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the chat engine's native core and its server (which can't be had): the store the
 * cores of this process share. It keeps the users (from the platform's directory, reached with the
 * sign-in token), the binders with their members, feeds (messages and activities), comments,
 * files, pages, folders, to-dos and tags, each user's binders and categories, and each user's plan
 * (unpaid unless a test gives another); it answers the request types the SDK's interactors send, and
 * pushes each change to the cores subscribed to the list it changed. Its clock is the machine's,
 * moved on where a test lets time pass.
 */
public final class ChatServer {
    /** Where the platform's server stand-in answers the directory calls (/chat/token, /chat/users). */
    static final int DIRECTORY_PORT = 18080;

    private static ChatServer sInstance = new ChatServer();

    final Map<String, Item> users = new LinkedHashMap<>();
    final Map<String, Item> boards = new LinkedHashMap<>();
    /** Items of a binder (members, feeds, comments, files, pages, ...) by binder id. */
    final Map<String, Map<String, Item>> boardItems = new LinkedHashMap<>();
    /** Items of a user (user boards, categories, contacts) by user id. */
    final Map<String, Map<String, Item>> userItems = new LinkedHashMap<>();
    final List<ChatCore> cores = new CopyOnWriteArrayList<>();
    /**
     * What was removed (a user's binder entry after leaving, a deleted binder with its items), still readable by
     * id as an engine's local copy is while the app handles the removal it was told of.
     */
    final Map<String, Item> formerUserBoards = new LinkedHashMap<>();
    final Map<String, Item> formerBoards = new LinkedHashMap<>();
    final Map<String, Map<String, Item>> formerBoardItems = new LinkedHashMap<>();
    /** Each user's plan by user id, as a test gave it; a user given none has the unpaid plan. */
    final Map<String, String> plans = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final AtomicLong sequence = new AtomicLong(1);

    public static synchronized ChatServer get() {
        return sInstance;
    }

    /** A fresh server: no users, no binders, and the cores of an earlier process gone. */
    public static synchronized ChatServer reset() {
        for (ChatCore core : sInstance.cores) {
            core.uninit();
        }
        sInstance = new ChatServer();
        return sInstance;
    }

    String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    /** The next sequence of the store's counter: each feed, to-do, page and category has its own. */
    long nextSequence() {
        return sequence.incrementAndGet();
    }

    /** Gives the user another plan than the unpaid one (tests only: no request of the app sets a plan). */
    public synchronized void setPlan(String userId, String plan) {
        plans.put(userId, plan);
    }

    /** The line's upload speed (bytes a second) as a test set it; 0, unset, is a line fast enough for any file at once. */
    long uploadRate;

    /** Slows the line that files are uploaded over (tests only): an upload then lasts its size over the rate. */
    public synchronized void setUploadRate(long bytesPerSecond) {
        uploadRate = bytesPerSecond;
    }

    /** How far this server's clock was moved on (ms), as time passing. */
    private volatile long clockOffset;

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /**
     * Time passes on this server (its clock is moved on; the tests' way of letting minutes go by): the
     * meetings in progress learn of it.
     */
    public synchronized void passTime(long millis) {
        clockOffset += millis;
        MeetRequests.timePassed(this);
        // the uploads whose time has come are done: their feeds are the server's
        for (Map.Entry<String, Map<String, Item>> board : boardItems.entrySet()) {
            for (Item feed : board.getValue().values()) {
                if ("feed".equals(feed.kind) && Boolean.FALSE.equals(feed.props.get("is_server_feed"))
                        && ((Number) feed.props.get("upload_done_time")).longValue() <= now()) {
                    feed.put("is_server_feed", true);
                    push(board.getKey(), "", "feeds", feed.id, "UPDATE");
                }
            }
        }
    }

    // ---------------------------------------------------------------- directory

    /**
     * The user a sign-in token belongs to, from the platform's directory; the tenant's users are
     * added to the store. Null when the token is refused.
     */
    Item userOfToken(String host, String token) {
        try {
            String base = "http://" + host + ":" + DIRECTORY_PORT + "/chat/";
            String q = "?access_token=" + URLEncoder.encode(token, "UTF-8");
            JSONObject me = new JSONObject(httpGet(base + "token" + q));
            JSONArray all = new JSONObject(httpGet(base + "users" + q)).optJSONArray("users");
            synchronized (this) {
                for (int i = 0; all != null && i < all.length(); i++) {
                    upsertUser(all.getJSONObject(i));
                }
                return upsertUser(me);
            }
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
    }

    private Item upsertUser(JSONObject u) {
        String id = u.optString("user_id");
        Item user = users.get(id);
        if (user == null) {
            user = new Item(id, "user");
            users.put(id, user);
            userItems.put(id, new LinkedHashMap<String, Item>());
            // every user has the default category, which the app titles "Default category"
            userItems.get(id).put("K0", new Item("K0", "category").put("name", "").put("sequence", 0L).put("is_default", true));
        }
        user.put("user_id", id)
                .put("unique_id", u.optString("unique_id"))
                .put("first_name", u.optString("first_name"))
                .put("last_name", u.optString("last_name"))
                .put("name", u.optString("name"))
                .put("email", u.optString("email"))
                .put("title", u.optString("title"))
                .put("phone_number", u.optString("phone_number"))
                .put("work_phone_number", u.optString("work_phone_number"))
                .put("sip_configuration", u.optString("sip_configuration"))
                .put("is_sip_registered", !u.optString("sip_configuration").isEmpty())
                .put("org_has_sip", u.optBoolean("org_has_sip"))
                .put("org_id", u.optString("org_id"))
                .put("group_id", u.optString("org_id"))
                .put("org_name", u.optString("org_name"))
                .put("group_name", u.optString("org_name"))
                .put("member_type", 3)
                .put("is_belrazo_user", true);
        return user;
    }

    private static String httpGet(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        if (c.getResponseCode() != 200) {
            throw new IOException("directory answered " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    Item userByUniqueId(String uniqueId) {
        for (Item u : users.values()) {
            if (uniqueId != null && uniqueId.equals(u.str("unique_id"))) {
                return u;
            }
        }
        return null;
    }

    Item userByEmail(String email) {
        for (Item u : users.values()) {
            if (email != null && email.equalsIgnoreCase(u.str("email"))) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- binders

    Map<String, Item> items(String boardId) {
        Map<String, Item> m = boardItems.get(boardId);
        if (m == null) {
            m = formerBoardItems.get(boardId);
        }
        return m != null ? m : new LinkedHashMap<String, Item>();
    }

    Item boardItem(String boardId, String itemId) {
        return items(boardId).get(itemId);
    }

    List<Item> itemsOfKind(String boardId, String kind) {
        List<Item> list = new ArrayList<>();
        for (Item i : items(boardId).values()) {
            if (kind.equals(i.kind)) {
                list.add(i);
            }
        }
        return list;
    }

    Item memberOf(String boardId, String userId) {
        for (Item m : itemsOfKind(boardId, "member")) {
            if (userId != null && userId.equals(m.str("user_id"))) {
                return m;
            }
        }
        return null;
    }

    Item userBoardOf(String userId, String boardId) {
        Map<String, Item> mine = userItems.get(userId);
        if (mine != null) {
            for (Item ub : mine.values()) {
                if ("user_board".equals(ub.kind) && boardId.equals(ub.str("board_id"))) {
                    return ub;
                }
            }
        }
        return null;
    }

    Item createBoard(String ownerId, String name, boolean conversation) {
        Item board = new Item(newId("B"), "board");
        long t = now();
        board.put("name", name).put("isconversation", conversation).put("created_time", t)
                .put("updated_time", t).put("last_feed_timestamp", t).put("description", "")
                .put("owner_user", ownerId).put("email_address", board.id + "@" + "binder.local");
        boards.put(board.id, board);
        boardItems.put(board.id, new LinkedHashMap<String, Item>());
        addMember(board.id, ownerId, 300, true, null);
        addFeed(board.id, ownerId, 100, null);
        return board;
    }

    /** Adds a user to a binder (with the user's own binder entry); the existing member if any. */
    Item addMember(String boardId, String userId, int accessType, boolean owner, String inviterId) {
        Item member = memberOf(boardId, userId);
        if (member != null) {
            return member;
        }
        member = new Item(newId("M"), "member");
        member.put("user_id", userId).put("access_type", accessType).put("is_owner", owner)
                .put("status", 200).put("created_time", now());
        items(boardId).put(member.id, member);
        Item ub = new Item(newId("UB"), "user_board");
        ub.put("board_id", boardId).put("is_favorite", false).put("feed_unread_count", 0L)
                .put("is_notification_off", false).put("accessed_time", now()).put("category", "")
                .put("status", 200);
        userItems.get(userId).put(ub.id, ub);
        push(userId, "", "user_boards", ub.id, "ADD");
        push(boardId, "", "users", member.id, "ADD");
        if (inviterId != null) {
            addFeed(boardId, inviterId, 502, null).put("effected_user", userId);
        }
        return member;
    }

    void removeMember(String boardId, Item member, String actorId) {
        items(boardId).remove(member.id);
        List<Item> left = itemsOfKind(boardId, "member");
        if (Boolean.TRUE.equals(member.props.get("is_owner")) && !left.isEmpty()) {
            // the engine hands the binder on to the member who joined first
            left.get(0).put("is_owner", true).put("access_type", 300);
            boards.get(boardId).put("owner_user", left.get(0).str("user_id"));
            push(boardId, "", "users", left.get(0).id, "UPDATE");
        }
        dropUserBoard(member.str("user_id"), boardId);
        push(boardId, "", "users", member.id, "DELETE");
        if (actorId != null && memberOf(boardId, actorId) != null) {
            addFeed(boardId, actorId, 505, null).put("effected_user", member.str("user_id"));
        }
    }

    /** The user's entry of the binder goes (kept readable as a former one) and the user's list is told. */
    private void dropUserBoard(String userId, String boardId) {
        Item ub = userBoardOf(userId, boardId);
        if (ub != null) {
            userItems.get(userId).remove(ub.id);
            formerUserBoards.put(ub.id, ub);
            push(userId, "", "user_boards", ub.id, "DELETE");
        }
    }

    void deleteBoard(String boardId) {
        formerBoards.put(boardId, boards.get(boardId));
        formerBoardItems.put(boardId, boardItems.get(boardId));
        for (Item m : itemsOfKind(boardId, "member")) {
            dropUserBoard(m.str("user_id"), boardId);
        }
        pushBoardEvent(boardId, "BOARD_DELETED");
        boards.remove(boardId);
        boardItems.remove(boardId);
    }

    /**
     * A new feed of a binder, by a user; every other member's binder entry counts it unread.
     */
    Item addFeed(String boardId, String actorUserId, int type, Item about) {
        Item actor = memberOf(boardId, actorUserId);
        Item feed = new Item(newId("F"), "feed");
        long t = now();
        feed.put("feed_type", type).put("created_time", t).put("sequence", nextSequence())
                .put("actor", actor != null ? actor.id : "").put("status", 0).put("is_server_feed", true);
        items(boardId).put(feed.id, feed);
        Item board = boards.get(boardId);
        board.put("updated_time", t).put("last_feed_timestamp", t);
        for (Item m : itemsOfKind(boardId, "member")) {
            String userId = m.str("user_id");
            Item ub = userBoardOf(userId, boardId);
            if (ub != null) {
                if (!userId.equals(actorUserId) && type == 102) {
                    ub.put("feed_unread_count", ((Number) ub.props.get("feed_unread_count")).longValue() + 1);
                }
                push(userId, "", "user_boards", ub.id, "UPDATE");
            }
        }
        push(boardId, "", "feeds", feed.id, "ADD");
        return feed;
    }

    /** Saves a local file in the store's folder; its path there. */
    String keepFile(String cacheDir, String path) {
        if (path == null) {
            return null;
        }
        File src = new File(path);
        if (!src.isFile()) {
            return path;
        }
        File dir = new File(cacheDir != null ? cacheDir : System.getProperty("java.io.tmpdir"), "chatcore");
        dir.mkdirs();
        File dst = new File(dir, newId("R") + "_" + src.getName());
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            return path;
        }
        return dst.getAbsolutePath();
    }

    // ---------------------------------------------------------------- pushes

    /** Tells every core subscribed to the list (object, item, property) of the change. */
    void push(String objectId, String itemId, String property, String changedId, String operation) {
        for (ChatCore core : cores) {
            core.onListChanged(objectId, itemId, property, changedId, operation);
        }
    }

    void pushBoardEvent(String boardId, String event) {
        for (ChatCore core : cores) {
            core.onBoardEvent(boardId, event);
        }
    }

    /**
     * The user's binders for the chat server's REST API: binder id and whether the user marked it
     * a favourite.
     */
    public synchronized List<Object[]> bindersOf(String userId) {
        List<Object[]> list = new ArrayList<>();
        Map<String, Item> mine = userItems.get(userId);
        if (mine != null) {
            for (Item ub : mine.values()) {
                if ("user_board".equals(ub.kind)) {
                    list.add(new Object[]{ub.str("board_id"), Boolean.TRUE.equals(ub.props.get("is_favorite"))});
                }
            }
        }
        return list;
    }

    /** Boards a user is a member of. */
    Collection<String> boardsOf(String userId) {
        Set<String> ids = new LinkedHashSet<>();
        Map<String, Item> mine = userItems.get(userId);
        if (mine != null) {
            for (Item ub : mine.values()) {
                if ("user_board".equals(ub.kind)) {
                    ids.add(ub.str("board_id"));
                }
            }
        }
        return ids;
    }
}
