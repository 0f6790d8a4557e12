package chatcore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Teams of the chat engine stand-in: a user's teams are the user object's list "groups" (as
 * UserTeamsInteractorImpl reads it), one entry per team, kind "team", holding the team's id, name,
 * member count and whether the user owns it. The app makes no team (they are made outside it), so
 * a test seeds them with {@link #create}; a binder invite naming team_ids invites the teams' users.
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
                Item user0 = s.users.get(user.getKey());
                if (user.getValue().containsKey("g" + teams.optString(i)) && user0 != null && !people.contains(user0)) {
                    people.add(user0);
                }
            }
        }
    }
}
