package chatcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the comments on a page in the chat engine's native core (outside code that can't be
 * had): a comment is an item of kind "comment" with its page ("page"), text and, for a voice
 * comment, its recording (media_path, media_name, media_length in ms); each comes with a feed of
 * type 260 (page_comment, file, pages) that the conversation shows. Create, upload (voice), edit
 * (its writer) and delete (its writer or the binder's owner) are answered here; the page's
 * total_comments follows. A page's comments ("page_comments", item: the page) and a file's comment
 * feeds ("file_activities", item: the file; only those of page_id when it is given) are listed, and
 * their changes pushed to the cores that subscribed to them. Reached from {@link ChatCore}.
 */
final class CommentRequests {

    private CommentRequests() {
    }



    /** The answer of a comment request about the binder, or null for other requests. */
    static String handle(ChatServer s, String me, Item mine, boolean owner, String cacheDir, String type, String reqId,
                         String boardId, String itemId, JSONObject data) throws JSONException {
        switch (type) {
            case "CREATE_PAGE_COMMENT":
            case "UPLOAD_PAGE_COMMENT": {
                Item page = s.boardItem(boardId, itemId);
                if (page == null || !"page".equals(page.kind)) {
                    return ChatCore.error(reqId, 404, "No such page");
                }
                Item comment = new Item(s.newId("C"), "comment");
                comment.put("text", data.optString("text")).put("rich_text", data.optString("text"))
                        .put("created_time", s.now()).put("updated_time", s.now()).put("creator", mine.id)
                        .put("page", page.id);
                if ("UPLOAD_PAGE_COMMENT".equals(type)) {
                    String path = data.optString("path");
                    comment.put("media_path", s.keepFile(cacheDir, path)).put("media_name", new File(path).getName())
                            .put("media_length", data.optLong("duration"));
                }
                s.items(boardId).put(comment.id, comment);
                Item feed = s.addFeed(boardId, me, 260, comment);
                List<String> pages = new ArrayList<>();
                pages.add(page.id);
                feed.put("page_comment", comment.id).put("file", page.str("page_file")).put("pages", pages);
                changed(s, boardId, page, comment, feed, "ADD", 1);
                return ChatCore.done(reqId, new JSONObject().put("item_id", comment.id));
            }
            case "UPDATE_PAGE_COMMENT":
            case "DELETE_PAGE_COMMENT": {
                boolean delete = "DELETE_PAGE_COMMENT".equals(type);
                Item comment = s.boardItem(boardId, delete ? data.optString("comment_id") : itemId);
                if (comment == null || !"comment".equals(comment.kind) || comment.str("page") == null) {
                    return ChatCore.error(reqId, 404, "No such comment");
                }
                if (!mine.id.equals(comment.str("creator")) && !(delete && owner)) {
                    return ChatCore.error(reqId, 403, "Only the writer changes a comment");
                }
                Item feed = null;
                for (Item f : s.itemsOfKind(boardId, "feed")) {
                    if (comment.id.equals(f.str("page_comment"))) {
                        feed = f;
                    }
                }
                if (delete) {
                    s.items(boardId).remove(comment.id);
                    if (feed != null) {
                        s.items(boardId).remove(feed.id);
                    }
                } else {
                    comment.put("text", data.optString("text")).put("rich_text", data.optString("text"))
                            .put("is_edited", true).put("updated_time", s.now());
                }
                changed(s, boardId, s.boardItem(boardId, comment.str("page")), comment, feed,
                        delete ? "DELETE" : "UPDATE", delete ? -1 : 0);
                return ChatCore.done(reqId, null);
            }
            default:
                return null;
        }
    }

    /** Tells the subscribed lists of the comment's change; the page's count moves by delta. */
    private static void changed(ChatServer s, String boardId, Item page, Item comment, Item feed, String op, int delta) {
        if (page != null) {
            Object n = page.props.get("total_comments");
            page.put("total_comments", (n instanceof Number ? ((Number) n).longValue() : 0L) + delta);
            s.push(boardId, page.id, "page_comments", comment.id, op);
            s.push(boardId, "", "page:" + page.id, page.id, "UPDATE");
            if (feed != null) {
                s.push(boardId, page.str("page_file"), "file_activities", feed.id, op);
            }
        }
        if (feed != null && !"ADD".equals(op)) {
            s.push(boardId, "", "feeds", feed.id, op);
        }
    }

    /** The page's comments or the file's comment feeds (of the page, when pageId is given), oldest first. */
    static JSONArray list(ChatServer s, String boardId, String itemId, String property, String pageId)
            throws JSONException {
        JSONArray out = new JSONArray();
        for (Item i : s.items(boardId).values()) {
            boolean match = "page_comments".equals(property) ? "comment".equals(i.kind) && itemId.equals(i.str("page"))
                    : "feed".equals(i.kind) && i.str("page_comment") != null && itemId.equals(i.str("file"))
                    && (pageId.isEmpty() || String.valueOf(i.props.get("pages")).equals("[" + pageId + "]"));
            if (match) {
                out.put(new JSONObject().put("id", i.id));
            }
        }
        return out;
    }
}
