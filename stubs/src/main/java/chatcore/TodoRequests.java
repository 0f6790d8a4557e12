package chatcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat engine stand-in's requests of a to-do's detail, in a binder the user is a member of: its
 * attachments (references to files of the binder, the to-do's list "todo_references"), a copy of it
 * in another binder of the user, and the edit or deletion of one's own comment on it. Each change
 * is a to-do activity (a feed of the binder) pushed to the to-do's "todo_activities", as a new
 * comment is.
 */
final class TodoRequests {

    private TodoRequests() {
    }

    static String handle(ChatServer s, String me, Item mine, String type, String reqId, String boardId,
                         String todoId, JSONObject data) throws JSONException {
        Item todo = s.boardItem(boardId, todoId);
        if (todo == null || !"todo".equals(todo.kind)) {
            return ChatCore.error(reqId, 404, "No such to-do");
        }
        switch (type) {
            case "CREATE_TODO_REFERENCES": {
                List<String> files = new ArrayList<>();
                JSONArray ids = data.optJSONArray("files");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    Item f = s.boardItem(boardId, ids.optString(i));
                    if (f == null || !"file".equals(f.kind)) {
                        return ChatCore.error(reqId, 404, "No such file " + ids.optString(i));
                    }
                    files.add(f.id);
                }
                if (files.isEmpty()) {
                    return ChatCore.error(reqId, 400, "No file to attach");
                }
                Item ref = new Item(s.newId("A"), "todo_reference");
                ref.put("todo", todo.id).put("files", files).put("creator", mine.id).put("created_time", s.now());
                s.items(boardId).put(ref.id, ref);
                todo.put("has_references", true);
                s.push(boardId, todo.id, "todo_references", ref.id, "ADD");
                activity(s, me, boardId, todo, 606).put("is_todo_attachment_deleted", false);
                return ChatCore.done(reqId, ChatCore.obj("id", ref.id));
            }
            case "DELETE_TODO_REFERENCE": {
                Item ref = s.boardItem(boardId, data.optString("reference_id"));
                if (ref == null || !todo.id.equals(ref.str("todo"))) {
                    return ChatCore.error(reqId, 404, "No such attachment");
                }
                s.items(boardId).remove(ref.id);
                todo.put("has_references", list(s, boardId, todo.id).length() > 0);
                s.push(boardId, todo.id, "todo_references", ref.id, "DELETE");
                activity(s, me, boardId, todo, 606).put("is_todo_attachment_deleted", true);
                return ChatCore.done(reqId, null);
            }
            case "COPY_TODO": {
                String to = data.optString("to_board_id");
                Item member = s.memberOf(to, me);
                if (!s.boards.containsKey(to) || member == null) {
                    return ChatCore.error(reqId, 404, "No such binder");
                }
                Item copy = new Item(s.newId("T"), "todo");
                for (String key : new String[]{"name", "note", "due_date", "is_completed", "is_marked"}) {
                    if (todo.props.containsKey(key)) {
                        copy.put(key, todo.props.get(key));
                    }
                }
                copy.put("created_time", s.now()).put("creator", member.id).put("binder_id", to)
                        .put("sequence", s.nextSequence()).put("is_server_todo", true);
                s.items(to).put(copy.id, copy);
                s.push(to, "", "todos", copy.id, "ADD");
                s.addFeed(to, me, 600, copy).put("todo", copy.id);
                return ChatCore.done(reqId, ChatCore.obj("id", copy.id));
            }
            case "UPDATE_TODO_COMMENT":
            case "DELETE_TODO_COMMENT": {
                Item comment = s.boardItem(boardId, data.optString("comment_id"));
                Item feed = null;
                for (Item f : s.itemsOfKind(boardId, "feed")) {
                    if (comment != null && comment.id.equals(f.str("todo_comment")) && todo.id.equals(f.str("todo"))) {
                        feed = f;
                    }
                }
                if (feed == null) {
                    return ChatCore.error(reqId, 404, "No such comment");
                }
                if (!mine.id.equals(comment.str("creator"))) {
                    return ChatCore.error(reqId, 403, "Only the writer changes a comment");
                }
                String op = "UPDATE";
                if ("DELETE_TODO_COMMENT".equals(type)) {
                    op = "DELETE";
                    s.items(boardId).remove(comment.id);
                    s.items(boardId).remove(feed.id);
                    Object n = todo.props.get("comment_count");
                    todo.put("comment_count", Math.max(0, (n instanceof Number ? ((Number) n).intValue() : 0) - 1));
                } else {
                    comment.put("text", data.optString("text")).put("rich_text", data.optString("text"))
                            .put("is_edited", true).put("updated_time", s.now());
                }
                s.push(boardId, todo.id, "todo_activities", feed.id, op);
                s.push(boardId, "", "feeds", feed.id, op);
                return ChatCore.done(reqId, null);
            }
            default:
                return null;
        }
    }

    /** A new activity of the to-do, pushed to its activities. */
    static Item activity(ChatServer s, String me, String boardId, Item todo, int type) {
        Item feed = s.addFeed(boardId, me, type, todo);
        feed.put("todo", todo.id);
        s.push(boardId, todo.id, "todo_activities", feed.id, "ADD");
        return feed;
    }

    /** The to-do's attachments (list "todo_references"), oldest first. */
    static JSONArray list(ChatServer s, String boardId, String todoId) throws JSONException {
        JSONArray out = new JSONArray();
        for (Item i : s.items(boardId).values()) {
            if ("todo_reference".equals(i.kind) && todoId.equals(i.str("todo"))) {
                out.put(ChatCore.obj("id", i.id));
            }
        }
        return out;
    }
}
