package com.alritro.rmad.meet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import chatcore.ChatCore;
import stubserver.StubServer;

/**
 * Test helper: another user of the tenant in a meeting on his own phone, that is a chat core of
 * his own signed in with his chat token, sending the meeting requests the meet SDK sends.
 */
final class MeetPeer {
    private final ChatCore core;
    final String userId;

    private MeetPeer(ChatCore core, String userId) {
        this.core = core;
        this.userId = userId;
    }

    static MeetPeer signIn(StubServer server, String loginName) throws JSONException {
        String token = UUID.randomUUID().toString();
        synchronized (server.state) {
            server.state.chatTokens.put(token, server.state.userByLogin(loginName).id);
        }
        ChatCore core = ChatCore.of(ChatCore.init(null, "http://127.0.0.1:" + StubServer.PORT, (json, id) -> { }));
        JSONObject answer = send(core, "LOGIN_WITH_ACCESS_TOKEN", null, new JSONObject().put("access_token", token));
        return new MeetPeer(core, answer.getString("user_id"));
    }

    private static String answer(ChatCore core, String type, String objectId, String itemId, JSONObject data)
            throws JSONException {
        String id = UUID.randomUUID().toString();
        JSONObject req = new JSONObject().put("type", type).put("id", id).put("data", data);
        if (objectId != null) {
            req.put("object_id", objectId);
        }
        if (itemId != null) {
            req.put("item_id", itemId);
        }
        return core.sendRequest(req.toString(), id);
    }

    private static JSONObject send(ChatCore core, String type, String objectId, JSONObject data) throws JSONException {
        String answer = answer(core, type, objectId, null, data);
        JSONObject json = new JSONObject(answer.substring(answer.indexOf(']') + 1));
        if (!"SUCCESS".equals(json.getString("code"))) {
            throw new IllegalStateException(type + ": " + json);
        }
        return json.getJSONObject("data");
    }

    /** The meet binder of the meeting he started last. */
    String board;

    /** Starts a meeting of his own; its number. */
    String start(String topic) throws JSONException {
        JSONObject meet = send(core, "START_MEET", userId, new JSONObject().put("topic", topic));
        board = meet.getString("board_id");
        return meet.getString("session_key");
    }

    /** Invites the users (chat user ids) to the meeting he started last. */
    void invite(String... userIds) throws JSONException {
        JSONArray ids = new JSONArray();
        for (String id : userIds) {
            ids.put(id);
        }
        send(core, "BOARD_INVITE", board, new JSONObject().put("user_ids", ids));
    }

    /** Joins the meeting of the given number; the meet binder's id. */
    String join(String number) throws JSONException {
        return send(core, "JOIN_MEET", userId, new JSONObject().put("session_key", number)).getString("board_id");
    }

    /** Ends the meeting he started last (he is its host). */
    void end() throws JSONException {
        send(core, "END_MEET", board, new JSONObject());
    }

    void leave(String boardId) throws JSONException {
        send(core, "LEAVE_MEET", boardId, new JSONObject());
    }

    private String property(String objectId, String itemId, String name) throws JSONException {
        String a = answer(core, "RETRIEVE_PROPERTY", objectId, itemId, new JSONObject().put("properties", new JSONArray().put(name)));
        return new JSONObject(a.substring(a.indexOf(']') + 1)).getJSONObject("data").optString(name);
    }

    /** The users in the meeting, as user ids, with "*" after the host's. */
    List<String> roster(String boardId) {
        try {
            JSONArray list = send(core, "RETRIEVE_LIST", boardId, new JSONObject().put("property", "rosters"))
                    .optJSONArray("rosters");
            List<String> out = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                String r = list.getJSONObject(i).getString("id");
                out.add(property(boardId, r, "user_id") + ("true".equals(property(boardId, r, "is_host")) ? "*" : ""));
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the user is a member of the binder (invited to the meeting). */
    boolean isMember(String boardId) {
        try {
            return !property(boardId, "", "user_board").isEmpty();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** His newest call (a call log of his), or null. */
    String lastCall() throws JSONException {
        JSONArray list = send(core, "RETRIEVE_LIST", userId, new JSONObject().put("property", "call_logs"))
                .optJSONArray("call_logs");
        return list == null || list.length() == 0 ? null : list.getJSONObject(list.length() - 1).getString("id");
    }

    String callProperty(String callId, String name) throws JSONException {
        return property(userId, callId, name);
    }

    /** Answers (130), declines (220) or ends (230) his call, as his phone writes its call log. */
    void setCallStatus(String callId, int status) throws JSONException {
        String a = answer(core, "USER_UPDATE_CALL_LOG", userId, callId, new JSONObject().put("call_status", status));
        if (!a.startsWith("[10000]")) {
            throw new IllegalStateException(a);
        }
    }

    /** The page shared in the meeting (its id), or "" when none is. */
    String sharingPage(String boardId) throws JSONException {
        return property(boardId, null, "sharing_page");
    }

    /** Shares the page of the meet binder, as the presenter's engine switches to it. */
    void share(String boardId, String pageId) throws JSONException {
        send(core, "SWITCH_PAGE", boardId, new JSONObject().put("page_id", pageId));
    }

    /** Stops sharing pages, as the presenter's engine does. */
    void stopSharing(String boardId) throws JSONException {
        send(core, "STOP_PAGE_SHARING", boardId, new JSONObject());
    }

    /** The meet binder's pages (their ids), in order. */
    List<String> pages(String boardId) throws JSONException {
        JSONArray list = send(core, "RETRIEVE_LIST", boardId, new JSONObject().put("property", "pages")).optJSONArray("pages");
        List<String> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            out.add(list.getJSONObject(i).getString("id"));
        }
        return out;
    }

    /** Writes in the meeting's chat (a comment of the meet binder, as the meet's chat provider sends it). */
    void say(String boardId, String text) throws JSONException {
        send(core, "CREATE_COMMENT", boardId, new JSONObject().put("text", text));
    }

    /** The texts of the meeting's chat, as his meet's chat provider lists them. */
    List<String> chat(String boardId) {
        try {
            JSONArray list = send(core, "RETRIEVE_LIST", boardId, new JSONObject().put("property", "comments"))
                    .optJSONArray("comments");
            List<String> out = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                out.add(property(boardId, list.getJSONObject(i).getString("id"), "text"));
            }
            return out;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A property of the meeting (of its meet binder), as his core reads it. */
    String meetProperty(String boardId, String name) throws JSONException {
        return property(boardId, null, name);
    }

    /** A property of the user's (a chat user id) roster in the meeting, or "" when he is not in it. */
    String rosterProperty(String boardId, String userId, String name) throws JSONException {
        JSONArray list = send(core, "RETRIEVE_LIST", boardId, new JSONObject().put("property", "rosters"))
                .optJSONArray("rosters");
        for (int i = 0; list != null && i < list.length(); i++) {
            String r = list.getJSONObject(i).getString("id");
            if (userId.equals(property(boardId, r, "user_id"))) {
                return property(boardId, r, name);
            }
        }
        return "";
    }

    /** Hands the host role to the user (a chat user id), as the host's engine does. */
    void makeHost(String boardId, String userId) throws JSONException {
        send(core, "SET_HOST", boardId, new JSONObject().put("roster_id", rosterProperty(boardId, userId, "id")));
    }

    /** Makes the user (a chat user id) the presenter, as the host's engine does. */
    void makePresenter(String boardId, String userId) throws JSONException {
        send(core, "SET_PRESENTER", boardId, new JSONObject().put("roster_id", rosterProperty(boardId, userId, "id")));
    }

    /** Takes the presenter role, as the meeting's owner may: he reclaims the host role and makes himself presenter. */
    void present(String boardId) throws JSONException {
        send(core, "RECLAIM_HOST", boardId, new JSONObject());
        makePresenter(boardId, userId);
    }

    /** Shares his screen, as the presenter's engine starts it. */
    void shareScreen(String boardId) throws JSONException {
        send(core, "CREATE_AND_START_DESKTOP_SHARING", boardId, new JSONObject());
    }

    /** Turns his camera on or off in the meeting's video, as his video engine tells its broadcast. */
    void camera(String boardId, boolean on) throws JSONException {
        send(core, "JOIN_VIDEO", boardId, new JSONObject().put("broadcast", on));
    }

    /** Calls a number from his phone (his outgoing call log); the call's id. */
    String call(String number) throws JSONException {
        return send(core, "USER_CREATE_CALL_LOG", userId, new JSONObject().put("call_type", 20)
                .put("peer_sip_address", number)).getString("call_log_id");
    }
}
