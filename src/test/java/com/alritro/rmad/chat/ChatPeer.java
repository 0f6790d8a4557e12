package com.alritro.rmad.chat;

import chatcore.ChatCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer;

/**
 * Test helper: another user of the tenant on another phone, that is a second chat core signed in
 * with that user's chat token. It starts conversations, invites and writes messages the way the
 * SDK's requests do, so that the app under test sees them come from the chat server.
 */
public final class ChatPeer {
    private final ChatCore core;
    private final StubServer server;
    public final String userId;

    private ChatPeer(ChatCore core, StubServer server, String userId) {
        this.core = core;
        this.server = server;
        this.userId = userId;
    }

    /** The chat unique id of the user of the login name: the platform's user id. */
    public String idOf(String loginName) {
        synchronized (server.state) {
            return server.state.userByLogin(loginName).id;
        }
    }

    /** The given user (login name) signed in on a core of its own. */
    public static ChatPeer signIn(StubServer server, String loginName) throws JSONException {
        String token = UUID.randomUUID().toString();
        synchronized (server.state) {
            // The server stand-in reads its state under this lock, on its own threads.
            server.state.chatTokens.put(token, server.state.userByLogin(loginName).id);
        }
        ChatCore core = ChatCore.of(ChatCore.init(null, "http://127.0.0.1:" + StubServer.PORT, (json, id) -> { }));
        JSONObject answer = send(core, "LOGIN_WITH_ACCESS_TOKEN", null, new JSONObject().put("access_token", token));
        return new ChatPeer(core, server, answer.getString("user_id"));
    }

    private static JSONObject send(ChatCore core, String type, String objectId, JSONObject data) throws JSONException {
        String id = UUID.randomUUID().toString();
        JSONObject req = new JSONObject().put("type", type).put("id", id).put("data", data);
        if (objectId != null) {
            req.put("object_id", objectId);
        }
        String answer = core.sendRequest(req.toString(), id);
        JSONObject json = new JSONObject(answer.substring(answer.indexOf(']') + 1));
        if (!"SUCCESS".equals(json.getString("code"))) {
            throw new IllegalStateException(type + ": " + json);
        }
        return json.getJSONObject("data");
    }

    /** A one-to-one conversation with the user of the given login name; its binder id. */
    public String startConversation(String loginName) throws JSONException {
        return send(core, "CREATE_CONVERSATION", userId,
                new JSONObject().put("unique_ids", new JSONArray().put(idOf(loginName)))).getString("board_id");
    }

    /** A group chat with the given members (login names); its binder id. */
    public String createGroup(String name, String... loginNames) throws JSONException {
        String boardId = send(core, "CREATE_BOARD", userId, new JSONObject().put("name", name)).getString("board_id");
        JSONArray ids = new JSONArray();
        for (String n : loginNames) {
            ids.put(idOf(n));
        }
        send(core, "BOARD_INVITE", boardId, new JSONObject().put("unique_ids", ids).put("access_type", 200));
        return boardId;
    }

    /** Writes a text message in the binder. */
    public void sendText(String boardId, String text) throws JSONException {
        send(core, "CREATE_COMMENT", boardId, new JSONObject().put("text", text));
    }

    /** Makes a to-do in the binder; its id. */
    public String createTodo(String boardId, String name) throws JSONException {
        return send(core, "CREATE_TODO", boardId, new JSONObject().put("name", name)).getString("id");
    }

    private List<String> ids(String boardId, String property) throws JSONException {
        JSONArray list = send(core, "RETRIEVE_LIST", boardId, new JSONObject().put("property", property))
                .optJSONArray(property);
        List<String> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            out.add(list.getJSONObject(i).getString("id"));
        }
        return out;
    }

    private String property(String boardId, String itemId, String name) throws JSONException {
        JSONObject req = new JSONObject().put("properties", new JSONArray().put(name));
        String id = UUID.randomUUID().toString();
        JSONObject full = new JSONObject().put("type", "RETRIEVE_PROPERTY").put("id", id).put("data", req)
                .put("object_id", boardId).put("item_id", itemId);
        String answer = core.sendRequest(full.toString(), id);
        JSONObject json = new JSONObject(answer.substring(answer.indexOf(']') + 1));
        return json.getJSONObject("data").optString(name);
    }

    /** The texts of what the binder's feeds carry under the given property, oldest first. */
    private List<String> feedTexts(String boardId, String carried) {
        try {
            List<String> out = new ArrayList<>();
            for (String feed : ids(boardId, "feeds")) {
                String comment = property(boardId, feed, carried);
                if (!comment.isEmpty()) {
                    out.add(property(boardId, comment, "text"));
                }
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the binder's messages, oldest first, as this user's core reads them. */
    public List<String> texts(String boardId) {
        return feedTexts(boardId, "comment");
    }

    /** A property of the binder (name, has_cover, ...) as this user's core reads it. */
    public String boardProperty(String boardId, String name) {
        try {
            return property(boardId, "", name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The unique ids of the binder's members; empty when the binder is gone or this user left it. */
    public List<String> memberIds(String boardId) {
        try {
            List<String> out = new ArrayList<>();
            for (String member : ids(boardId, "users")) {
                out.add(property(boardId, member, "unique_id"));
            }
            return out;
        } catch (JSONException | IllegalStateException e) {
            return new ArrayList<>();
        }
    }

    /** Uploads a file of this phone to the binder (at its top); the file's id. */
    public String addFile(String boardId, String name, String path) throws JSONException {
        return send(core, "CREATE_FILE", boardId, new JSONObject().put("name", name).put("path", path)
                .put("type", "resource")).getString("id");
    }

    /** Sends a video of this phone to the binder, as the add panel's Videos does; the file's id. */
    public String addVideo(String boardId, String name, String path) throws JSONException {
        return send(core, "CREATE_FILE", boardId, new JSONObject().put("name", name).put("path", path)
                .put("type", "video").put("width", 64).put("height", 48)).getString("id");
    }

    /** Sends a voice message (the recording, its length in ms) as the input's hold-to-talk does. */
    public void sendVoice(String boardId, String path, long millis) throws JSONException {
        send(core, "CREATE_COMMENT", boardId, new JSONObject().put("media_path", path)
                .put("media_name", new java.io.File(path).getName()).put("media_length", millis));
    }

    /** Starts a meeting now from the binder (its meet icon) with the users (login names) invited; its number. */
    public String startMeet(String boardId, String topic, String... loginNames) throws JSONException {
        JSONObject meet = send(core, "START_MEET", userId, new JSONObject().put("topic", topic)
                .put("original_board_id", boardId));
        JSONArray ids = new JSONArray();
        for (String n : loginNames) {
            ids.put(idOf(n));
        }
        send(core, "BOARD_INVITE", meet.getString("board_id"), new JSONObject().put("unique_ids", ids));
        return meet.getString("session_key");
    }

    /** Ends the meeting of the meet binder (he started it, its host). */
    public void endMeet(String meetId) throws JSONException {
        send(core, "END_MEET", meetId, new JSONObject());
    }

    /** Sends a web note (an HTML page of this phone) to the binder; the file's id. */
    public String addWebNote(String boardId, String name, String path) throws JSONException {
        return send(core, "CREATE_FILE", boardId, new JSONObject().put("name", name).put("path", path)
                .put("type", "web")).getString("id");
    }

    /** Makes a folder at the binder's top; its id. */
    public String addFolder(String boardId, String name) throws JSONException {
        return send(core, "CREATE_FOLDER", boardId, new JSONObject().put("name", name)).getString("id");
    }

    /** The names of the binder's files or folders ("files", "folders") in the folder (its id; "" the top). */
    public List<String> names(String boardId, String folderId, String property) {
        try {
            String id = UUID.randomUUID().toString();
            JSONObject req = new JSONObject().put("type", "RETRIEVE_LIST").put("id", id).put("object_id", boardId)
                    .put("item_id", folderId).put("data", new JSONObject().put("property", property));
            String answer = core.sendRequest(req.toString(), id);
            // the engine answers a folder's files or sub-folders as the list of their ids
            JSONArray list = new JSONObject(answer.substring(answer.indexOf(']') + 1)).optJSONArray("data");
            Map<String, String> out = new LinkedHashMap<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                String item = list.getString(i);
                out.put(item, property(boardId, item, "name"));
            }
            lastIds = new ArrayList<>(out.keySet());
            return new ArrayList<>(out.values());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ids of the binder's members' users, as this user's core reads them. */
    public List<String> memberUserIds(String boardId) {
        try {
            List<String> out = new ArrayList<>();
            for (String member : ids(boardId, "users")) {
                out.add(property(boardId, member, "user_id"));
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The binder's pages, each as its type and its tags ("90 {...}"). */
    public List<String> pages(String boardId) {
        try {
            List<String> out = new ArrayList<>();
            for (String page : ids(boardId, "pages")) {
                out.add(property(boardId, page, "page_type") + " " + property(boardId, page, "tags"));
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The id of the binder's message with the given text, or null. */
    public String feedWithText(String boardId, String text) {
        try {
            for (String feed : ids(boardId, "feeds")) {
                String comment = property(boardId, feed, "comment");
                if (!comment.isEmpty() && text.equals(property(boardId, comment, "text"))) {
                    return feed;
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the binder's to-do of the given name is done. */
    public boolean todoDone(String boardId, String name) {
        try {
            for (String todo : ids(boardId, "todos")) {
                if (name.equals(property(boardId, todo, "name"))) {
                    return "true".equals(property(boardId, todo, "is_completed"));
                }
            }
            return false;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ids of the items the last call of names() listed, in its order. */
    public List<String> lastIds = new ArrayList<>();

    /** The names of the binder's to-dos. */
    public List<String> todoNames(String boardId) {
        try {
            List<String> out = new ArrayList<>();
            for (String todo : ids(boardId, "todos")) {
                out.add(property(boardId, todo, "name"));
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Comments on the binder's to-do, as the to-do detail does. */
    public void commentTodo(String boardId, String todoId, String text) throws JSONException {
        String id = UUID.randomUUID().toString();
        core.sendRequest(new JSONObject().put("type", "CREATE_TODO_COMMENT").put("id", id).put("object_id", boardId)
                .put("item_id", todoId).put("data", new JSONObject().put("text", text)).toString(), id);
    }

    /** The texts of the comments on the binder's to-dos, oldest first, as this user's core reads them. */
    public List<String> todoComments(String boardId) {
        return feedTexts(boardId, "todo_comment");
    }

    /** Sets the binder's description as the SDK's binder interactor does. */
    public void describe(String boardId, String description) throws JSONException {
        send(core, "UPDATE_BOARD", boardId, new JSONObject().put("description", description));
    }

    /** Makes a category of this user's, as the user's other devices do. */
    public void createCategory(String name) throws JSONException {
        send(core, "USER_CREATE_CATEGORY", userId, new JSONObject().put("name", name));
    }

    /** Sets the binder's cover (a picture file of this phone) as the SDK's binder interactor does. */
    public void cover(String boardId, String path) throws JSONException {
        send(core, "UPLOAD_BOARD_COVER", boardId, new JSONObject().put("cover_path", path));
    }

    /** A group whose other members (login names) are viewers only (access type 100); its binder id. */
    public String createViewOnlyGroup(String name, String... loginNames) throws JSONException {
        String boardId = send(core, "CREATE_BOARD", userId, new JSONObject().put("name", name)).getString("board_id");
        JSONArray ids = new JSONArray();
        for (String n : loginNames) {
            ids.put(idOf(n));
        }
        send(core, "BOARD_INVITE", boardId, new JSONObject().put("unique_ids", ids).put("access_type", 100));
        return boardId;
    }

    private JSONObject sendTo(String type, String boardId, String itemId, JSONObject data) throws JSONException {
        String id = UUID.randomUUID().toString();
        JSONObject req = new JSONObject().put("type", type).put("id", id).put("data", data)
                .put("object_id", boardId).put("item_id", itemId);
        String answer = core.sendRequest(req.toString(), id);
        JSONObject json = new JSONObject(answer.substring(answer.indexOf(']') + 1));
        if (!"SUCCESS".equals(json.getString("code"))) {
            throw new IllegalStateException(type + ": " + json);
        }
        return json.getJSONObject("data");
    }

    /**
     * Sends the file out for signing as the page viewer does: a document to sign made from it, a signature field on
     * its first page for each signer (chat user ids, in signing order), then started; the document's id.
     */
    public String sendForSigning(String boardId, String fileId, String... signerUserIds) throws JSONException {
        String doc = sendTo("CREATE_BOARD_SIGNATURE", boardId, "", new JSONObject().put("original_file", fileId)
                .put("copy_annotations", false)).getString("signature_id");
        JSONArray pages = sendTo("RETRIEVE_LIST", boardId, doc, new JSONObject().put("property", "pages"))
                .getJSONArray("pages");
        int y = 100;
        for (String signer : signerUserIds) {
            String signee = sendTo("CREATE_SIGNATURE_SIGNEE", boardId, doc,
                    new JSONObject().put("user_id", signer)).getString("signee_id");
            String field = sendTo("CREATE_PAGE_SIGNATURE_ELEMENT", boardId, pages.getJSONObject(0).getString("id"),
                    new JSONObject().put("svg_tag", "<g><rect x=\"60\" y=\"" + y + "\" width=\"200\" height=\"60\"/></g>")
                            .put("type", 100)).getString("element_id");
            y += 150;
            sendTo("ASSIGN_PAGE_SIGNATURE_ELEMENT", boardId, field, new JSONObject().put("signee_id", signee));
        }
        sendTo("START_SIGNATURE", boardId, doc, new JSONObject());
        return doc;
    }

    /** A property of an item of the binder (a document to sign, a signer ...) as this user's core reads it. */
    public String itemProperty(String boardId, String itemId, String name) throws JSONException {
        return property(boardId, itemId, name);
    }

    /** The document's signers (their ids), in signing order. */
    public List<String> signees(String boardId, String doc) throws JSONException {
        JSONArray list = sendTo("RETRIEVE_LIST", boardId, doc, new JSONObject().put("property", "signee"))
                .getJSONArray("signee");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            out.add(list.getJSONObject(i).getString("id"));
        }
        return out;
    }

    /** The SVG fragments of the elements drawn on the binder's pages, page by page, oldest first. */
    public List<String> elements(String boardId) {
        try {
            List<String> out = new ArrayList<>();
            for (String page : ids(boardId, "pages")) {
                String id = UUID.randomUUID().toString();
                JSONObject req = new JSONObject().put("type", "RETRIEVE_LIST").put("id", id).put("object_id", boardId)
                        .put("item_id", page).put("data", new JSONObject().put("property", "elements"));
                String answer = core.sendRequest(req.toString(), id);
                JSONArray list = new JSONObject(answer.substring(answer.indexOf(']') + 1)).getJSONObject("data")
                        .optJSONArray("elements");
                for (int i = 0; list != null && i < list.length(); i++) {
                    out.add(property(boardId, list.getJSONObject(i).getString("id"), "svg_tag"));
                }
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The meets that the binder's feeds name (scheduled from it), as this user's core reads them. */
    public List<String> meetsIn(String boardId) {
        try {
            List<String> out = new ArrayList<>();
            for (String feed : ids(boardId, "feeds")) {
                String meet = property(boardId, feed, "meet_board");
                if (!meet.isEmpty()) {
                    out.add(meet);
                }
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The comments on the binder's pages, oldest first: a text as it is, a voice comment as "voice <length ms>". */
    public List<String> pageComments(String boardId) {
        try {
            List<String> out = new ArrayList<>();
            for (String page : ids(boardId, "pages")) {
                String id = UUID.randomUUID().toString();
                JSONObject req = new JSONObject().put("type", "RETRIEVE_LIST").put("id", id).put("object_id", boardId)
                        .put("item_id", page).put("data", new JSONObject().put("property", "page_comments"));
                String answer = core.sendRequest(req.toString(), id);
                JSONArray list = new JSONObject(answer.substring(answer.indexOf(']') + 1)).getJSONObject("data")
                        .optJSONArray("page_comments");
                for (int i = 0; list != null && i < list.length(); i++) {
                    String comment = list.getJSONObject(i).getString("id");
                    String media = property(boardId, comment, "media_name");
                    out.add(media.isEmpty() ? property(boardId, comment, "text")
                            : "voice " + property(boardId, comment, "media_length"));
                }
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws an element (its SVG fragment) on the binder's first page, as the page viewer does. */
    public void draw(String boardId, String svgTag) throws JSONException {
        sendTo("CREATE_PAGE_ELEMENT", boardId, ids(boardId, "pages").get(0),
                new JSONObject().put("svg_tag", svgTag).put("type", 0));
    }

    /** Sends a picture of this phone to the binder (an image page); the file's id. */
    public String addImage(String boardId, String name, String path) throws JSONException {
        return send(core, "CREATE_FILE", boardId, new JSONObject().put("name", name).put("path", path)
                .put("type", "image").put("width", 64).put("height", 48)).getString("id");
    }

    /** Saves a note (an HTML file of this phone) to the binder, as the note editor does; the file's id. */
    public String addNote(String boardId, String name, String path) throws JSONException {
        return send(core, "CREATE_FILE", boardId, new JSONObject().put("name", name).put("path", path)
                .put("type", "web")).getString("id");
    }

    /** Saves an address to the binder as a link file, as the web clip does; the file's id. */
    public String addLink(String boardId, String url) throws JSONException {
        return send(core, "CREATE_FILE", boardId, new JSONObject().put("name", url).put("url", url)
                .put("type", "url")).getString("id");
    }

    /** Writes a comment on the binder's first page as the page viewer does. */
    public void commentOnPage(String boardId, String text) throws JSONException {
        sendTo("CREATE_PAGE_COMMENT", boardId, ids(boardId, "pages").get(0), new JSONObject().put("text", text));
    }

    /** The ids of the binder's pages, as this user's core reads them. */
    public List<String> pageIds(String boardId) throws JSONException {
        return ids(boardId, "pages");
    }

    /** Copies the binder's pages (their ids) into a new file of the binder, one page each; the file's id. */
    public String filePages(String boardId, String name, String... pageIds) throws JSONException {
        return send(core, "BOARD_COPY_PAGE", boardId, new JSONObject().put("pages", new JSONArray(Arrays.asList(pageIds)))
                .put("to_board_id", boardId).put("new_file_name", name)).getString("id");
    }

    /** Records a voice comment (the file, its length in ms) on the binder's first page as the page viewer does. */
    public void voiceCommentOnPage(String boardId, String path, long millis) throws JSONException {
        sendTo("UPLOAD_PAGE_COMMENT", boardId, ids(boardId, "pages").get(0),
                new JSONObject().put("path", path).put("duration", millis));
    }

    /** Schedules a meet from the binder, inviting the users (login names), as the schedule screen's request does. */
    public void scheduleMeet(String boardId, String topic, long start, long end, String... loginNames) throws JSONException {
        JSONArray ids = new JSONArray();
        for (String n : loginNames) {
            ids.put(idOf(n));
        }
        send(core, "SCHEDULE_MEET", userId, new JSONObject().put("topic", topic).put("scheduled_start_time", start)
                .put("scheduled_end_time", end).put("rrule", "").put("original_board_id", boardId).put("user_ids", ids));
    }

    /** The binder's documents to sign (their ids). */
    public List<String> signatures(String boardId) throws JSONException {
        return ids(boardId, "signatures");
    }

    /** The texts of the messages that mention this user, as his engine lists his mentions. */
    public List<String> mentions() {
        try {
            JSONArray list = send(core, "RETRIEVE_LIST", userId, new JSONObject().put("property", "mentionmes"))
                    .optJSONArray("mentionmes");
            List<String> out = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                String board = list.getJSONObject(i).getString("board_id");
                out.add(property(board, property(board, list.getJSONObject(i).getString("id"), "comment"), "text"));
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As the binder's owner, removes the user (login name) from it. */
    public void expel(String boardId, String loginName) throws JSONException {
        for (String member : ids(boardId, "users")) {
            if (idOf(loginName).equals(property(boardId, member, "unique_id"))) {
                send(core, "BOARD_EXPEL_USER", boardId, new JSONObject().put("user_id", member));
            }
        }
    }

    /** Invites the given users (login names) to the binder as the add-member screen does. */
    public void invite(String boardId, String... loginNames) throws JSONException {
        JSONArray ids = new JSONArray();
        for (String n : loginNames) {
            ids.put(idOf(n));
        }
        send(core, "BOARD_INVITE", boardId, new JSONObject().put("unique_ids", ids).put("access_type", 200));
    }

    /** Takes (true) or gives up the editor lock of the binder's first page (a note) as the page viewer does; whether had. */
    public boolean lockNote(String boardId, boolean lock) throws JSONException {
        try {
            sendTo(lock ? "REQUEST_PAGE_EDITOR_LOCK" : "REMOVE_PAGE_EDITOR_LOCK", boardId, ids(boardId, "pages").get(0),
                    new JSONObject());
            return true;
        } catch (IllegalStateException refused) {
            return false;
        }
    }

    /** The content of the note of the binder's first page, as the page viewer downloads it. */
    public String noteText(String boardId) throws Exception {
        String path = property(boardId, ids(boardId, "pages").get(0), "vector_path");
        return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), "UTF-8");
    }
}
