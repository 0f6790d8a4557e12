package chatcore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat engine stand-in's requests of a note (a web page, type 20) in a binder the user is a member of: its
 * editor lock, one member at a time, and its new text (the note's file, its "vector_path").
 */
final class NoteRequests {

    private NoteRequests() {
    }

    static String handle(ChatServer s, String me, String cacheDir, String type, String reqId, String boardId,
                         String pageId, JSONObject data) throws JSONException {
        if (!"REQUEST_PAGE_EDITOR_LOCK".equals(type) && !"REMOVE_PAGE_EDITOR_LOCK".equals(type)
                && !"UPDATE_PAGE_VECTOR".equals(type)) {
            return null;
        }
        Item page = s.boardItem(boardId, pageId);
        if (page == null || !"page".equals(page.kind)) {
            return ChatCore.error(reqId, 404, "No such page");
        }
        String editor = page.str("editor");
        if (editor != null && !editor.equals(me) && !"REMOVE_PAGE_EDITOR_LOCK".equals(type)) {
            return ChatCore.error(reqId, 409, "Another user is editing the page");
        }
        switch (type) {
            case "REQUEST_PAGE_EDITOR_LOCK":
                page.put("editor", me);
                return ChatCore.done(reqId, null);
            case "REMOVE_PAGE_EDITOR_LOCK":
                if (me.equals(editor)) {
                    page.props.remove("editor");
                }
                return ChatCore.done(reqId, null);
            default:
                String path = s.keepFile(cacheDir, data.optString("file_path"));
                page.put("vector_path", path).put("original_path", path).put("background_path", path)
                        .put("updated_time", s.now());
                s.push(boardId, "", "pages", page.id, "UPDATE");
                s.push(boardId, "", "page:" + page.id, page.id, "UPDATE");
                return ChatCore.done(reqId, null);
        }
    }
}
