/*
 * Each request handle knows is checked in full (objects named, binder membership, page kind) and
 * answers an error before the store is changed; only then are items added to the binder and list
 * changes pushed. Types it does not know give null. dropPages does nothing for an item that is not
 * a file; for a file it removes every page whose "page_file" is that file and pushes a DELETE on
 * "pages" for each.
 */
package chatcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat engine stand-in's requests of the page viewer, in a binder the user is a member of:
 * public links to pages, files and resources (each with its own token, kept with what it opens),
 * and copying pages into another binder as a new file.
 */
final class PageRequests {

    private PageRequests() {
    }

    static String handle(ChatServer s, String me, String type, String reqId, String boardId, JSONObject data,
                         String host) throws JSONException {
        switch (type) {
            case "GET_PAGES_FILES_FOLDERS_PUBLIC_URL":
            case "GET_RESOURCE_PUBLIC_URL": {
                List<String> ids = ids(data, "folders");
                ids.addAll(ids(data, "files"));
                ids.addAll(ids(data, "pages"));
                if (data.has("resource_id")) {
                    ids.add(data.optString("resource_id"));
                }
                if (ids.isEmpty()) {
                    return ChatCore.error(reqId, 400, "Nothing to link");
                }
                for (String id : ids) {
                    if (s.boardItem(boardId, id) == null) {
                        return ChatCore.error(reqId, 404, "No such object " + id);
                    }
                }
                Item link = new Item(s.newId("T"), "public_link");
                link.put("objects", ids).put("creator", me).put("created_time", s.now());
                s.items(boardId).put(link.id, link);
                String base = "http://" + host + ":18080";
                return ChatCore.done(reqId, ChatCore.obj("url", base + "/view/" + link.id,
                        "picture_url", base + "/board/" + boardId + "/" + ids.get(0) + "/thumbnail?t=" + link.id,
                        "download_url", base + "/board/" + boardId + "/" + ids.get(0) + "/download?v=1&t=" + link.id));
            }
            case "BOARD_COPY_PAGE": {
                String to = data.optString("to_board_id", boardId);
                if (!s.boards.containsKey(to) || s.memberOf(to, me) == null) {
                    return ChatCore.error(reqId, 404, "No such binder");
                }
                List<Item> pages = new ArrayList<>();
                for (String id : ids(data, "pages")) {
                    Item p = s.boardItem(boardId, id);
                    if (p == null || !"page".equals(p.kind)) {
                        return ChatCore.error(reqId, 404, "No such page " + id);
                    }
                    pages.add(p);
                }
                if (pages.isEmpty()) {
                    return ChatCore.error(reqId, 400, "No pages");
                }
                Item source = s.boardItem(boardId, pages.get(0).str("page_file"));
                String folder = data.optString("to_folder_id", "");
                Item file = new Item(s.newId("FL"), "file");
                if (source != null) {
                    file.props.putAll(source.props);
                }
                file.put("name", data.optString("new_file_name", source != null ? source.str("name") : "Page"))
                        .put("parent_folder", folder).put("created_time", s.now()).put("updated_time", s.now())
                        .put("creator", s.memberOf(to, me).id).put("total_pages", pages.size());
                s.items(to).put(file.id, file);
                for (Item p : pages) {
                    Item copy = new Item(s.newId("P"), "page");
                    copy.props.putAll(p.props);
                    copy.put("page_file", file.id).put("sequence", s.nextSequence());
                    s.items(to).put(copy.id, copy);
                    s.push(to, "", "pages", copy.id, "ADD");
                }
                s.push(to, folder, "files", file.id, "ADD");
                return ChatCore.done(reqId, ChatCore.obj("id", file.id));
            }
            default:
                return null;
        }
    }

    /** A deleted file takes its pages with it. */
    static void dropPages(ChatServer s, String boardId, Item file) {
        if (!"file".equals(file.kind)) {
            return;
        }
        for (Item p : new ArrayList<>(s.itemsOfKind(boardId, "page"))) {
            if (file.id.equals(p.str("page_file"))) {
                s.items(boardId).remove(p.id);
                s.push(boardId, "", "pages", p.id, "DELETE");
            }
        }
    }

    private static List<String> ids(JSONObject data, String key) {
        List<String> out = new ArrayList<>();
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }
}
