package chatcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Teams of the chat engine stand-in: a user's teams are the user object's list "groups" (as
 * UserTeamsInteractorImpl reads it), one entry per team, kind "team", holding the team's id, name,
 * member count and whether the user owns it. The app makes no team (they are made outside it), so
 * a test seeds them with {@link #create}; a binder invite naming team_ids invites the teams' users.
 * The team profile: a team's users are its list "group_users" (object: the team id, item: the user
 * id); its owner renames the team, invites, removes, hands the ownership on; a member leaves.
 */
public final class TeamRequests {

    private TeamRequests() {
    }

    /** A team of the owner and the given users (ids); its id. */
    public static String create(String ownerId, String name, String... memberIds) {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            String teamId = s.newId("T");
            int count = memberIds.length + 1;
            join(s, ownerId, teamId, name, true, count);
            for (String id : memberIds) {
                join(s, id, teamId, name, false, count);
            }
            return teamId;
        }
    }

    private static void join(ChatServer s, String userId, String teamId, String name, boolean owner, int count) {
        Map<String, Item> items = s.userItems.get(userId);
        Item entry = new Item("g" + teamId, "team");
        entry.put("id", teamId).put("name", name).put("is_owner", owner).put("members_count", (long) count)
                .put("created_time", s.now());
        items.put(entry.id, entry);
        s.push(userId, "", "groups", entry.id, "ADD");
    }

    /** Adds the users of the teams an invite names (team_ids) to its people. */
    static void addUsers(ChatServer s, JSONObject data, List<Item> people) {
        JSONArray teams = data.optJSONArray("team_ids");
        for (int i = 0; teams != null && i < teams.length(); i++) {
            for (Map.Entry<String, Map<String, Item>> user : s.userItems.entrySet()) {
                Item person = s.users.get(user.getKey());
                if (user.getValue().containsKey("g" + teams.optString(i)) && person != null && !people.contains(person)) {
                    people.add(person);
                }
            }
        }
    }
    // ---------------------------------------------------------------- the team profile

    /** The ids of a team's users (its list "group_users"; a member's item id is the user's id). */
    public static List<String> members(String teamId) {
        ChatServer s = ChatServer.get();
        synchronized (s) {
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, Map<String, Item>> user : s.userItems.entrySet()) {
                if (user.getValue().containsKey("g" + teamId)) {
                    ids.add(user.getKey());
                }
            }
            return ids;
        }
    }

    static JSONArray list(String teamId) throws JSONException {
        JSONArray out = new JSONArray();
        for (String id : members(teamId)) {
            out.put(new JSONObject().put("id", id));
        }
        return out;
    }

    /** A team member's field: the user's own, and is_owner from the user's team entry. */
    static Object value(ChatServer s, String teamId, String userId, String name) {
        Map<String, Item> items = s.userItems.get(userId);
        Item entry = items == null ? null : items.get("g" + teamId);
        if (entry == null) {
            return null;
        }
        if ("is_owner".equals(name)) {
            return entry.props.get(name);
        }
        return "user_id".equals(name) ? userId : s.users.get(userId).props.get(name);
    }

    /** Team requests (object: the team's id); null when the type is not one. */
    static String handle(ChatServer s, String me, String type, String reqId, String teamId, JSONObject data)
            throws JSONException {
        Item mine = s.userItems.get(me).get("g" + teamId);
        if (!type.startsWith("GROUP_") || mine == null) {
            // not a team of the user's (GROUP_ADD_MEMBER, GROUP_ACCEPT also name an organization)
            return null;
        }
        boolean owner = Boolean.TRUE.equals(mine.props.get("is_owner"));
        if (!owner && !"GROUP_LEAVE".equals(type)) {
            return ChatCore.error(reqId, 403, "Only the team's owner may do that");
        }
        List<String> ids = members(teamId);
        String userId = data.optString("user_id");
        switch (type) {
            case "GROUP_UPDATE":
                for (String id : ids) {
                    s.userItems.get(id).get("g" + teamId).put("name", data.optString("name"));
                    s.push(id, "", "groups", "g" + teamId, "UPDATE");
                }
                break;
            case "GROUP_ADD_MEMBER": {
                List<String> added = new ArrayList<>();
                JSONArray users = data.optJSONArray("user_ids");
                for (int i = 0; users != null && i < users.length(); i++) {
                    added.add(users.optString(i));
                }
                JSONArray emails = data.optJSONArray("emails");
                for (int i = 0; emails != null && i < emails.length(); i++) {
                    for (Item u : s.users.values()) {
                        if (emails.optString(i).equalsIgnoreCase(u.str("email"))) {
                            added.add(u.id);
                        }
                    }
                }
                added.removeAll(ids);
                for (String id : added) {
                    if (s.users.containsKey(id)) {
                        join(s, id, teamId, mine.str("name"), false, 0);
                        ids.add(id);
                        s.push(teamId, "", "group_users", id, "ADD");
                    }
                }
                break;
            }
            case "GROUP_REMOVE_MEMBER":
            case "GROUP_LEAVE":
                if ("GROUP_LEAVE".equals(type)) {
                    userId = me;
                }
                if (!ids.contains(userId) || owner && userId.equals(me) && ids.size() > 1) {
                    return ChatCore.error(reqId, 400, "The owner leaves only an empty team");
                }
                s.userItems.get(userId).remove("g" + teamId);
                s.push(userId, "", "groups", "g" + teamId, "DELETE");
                s.push(teamId, "", "group_users", userId, "DELETE");
                ids.remove(userId);
                break;
            case "GROUP_SET_OWNER":
                if (!ids.contains(userId)) {
                    return ChatCore.error(reqId, 404, "Not a member of the team");
                }
                mine.put("is_owner", false);
                s.userItems.get(userId).get("g" + teamId).put("is_owner", true);
                s.push(teamId, "", "group_users", me, "UPDATE");
                s.push(teamId, "", "group_users", userId, "UPDATE");
                break;
            case "GROUP_DELETE":
                if (ids.size() > 1) {
                    return ChatCore.error(reqId, 400, "The team is not empty");
                }
                s.userItems.get(me).remove("g" + teamId);
                s.push(me, "", "groups", "g" + teamId, "DELETE");
                return ChatCore.done(reqId, null);
            default:
                return null;
        }
        for (String id : ids) {
            s.userItems.get(id).get("g" + teamId).put("members_count", (long) ids.size());
        }
        return ChatCore.done(reqId, null);
    }
}
