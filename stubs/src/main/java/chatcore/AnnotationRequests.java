package chatcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the chat engine's native core (outside code that can't be had): the elements drawn
 * on a page (annotations, sign fields), each an item of kind "element" of the binder with its page
 * ("page"), its SVG fragment ("svg_tag"), its type and its resources (name to kept path). Create,
 * update and delete are answered here and reach the cores that follow the page's list "elements";
 * the page's "total_elements" follows. Reached from {@link ChatCore#sendRequest} for a member of
 * the binder (other request types return null).
 */
final class AnnotationRequests {

    private AnnotationRequests() {
    }



    static String handle(ChatServer s, String type, String reqId, String boardId, String itemId, JSONObject data)
            throws JSONException {
        switch (type) {
            case "CREATE_PAGE_ELEMENT": {
                Item page = s.boardItem(boardId, itemId);
                if (page == null || !"page".equals(page.kind)) {
                    return ChatCore.error(reqId, 404, "No such page");
                }
                Item element = new Item(s.newId("E"), "element");
                element.put("page", page.id).put("type", data.optInt("type"));
                s.items(boardId).put(element.id, element);
                write(element, data);
                count(s, boardId, page);
                s.push(boardId, page.id, "elements", element.id, "ADD");
                return ChatCore.done(reqId, new JSONObject().put("item_id", element.id));
            }
            case "UPDATE_PAGE_ELEMENT": {
                Item element = s.boardItem(boardId, itemId);
                if (element == null || !"element".equals(element.kind)) {
                    return ChatCore.error(reqId, 404, "No such element");
                }
                write(element, data);
                s.push(boardId, element.str("page"), "elements", element.id, "UPDATE");
                return ChatCore.done(reqId, new JSONObject().put("item_id", element.id));
            }
            case "DELETE_PAGE_ELEMENT": {
                Item page = s.boardItem(boardId, itemId);
                JSONArray ids = data.optJSONArray("elements");
                for (int i = 0; page != null && ids != null && i < ids.length(); i++) {
                    Item element = s.boardItem(boardId, ids.optString(i));
                    if (element != null && "element".equals(element.kind) && page.id.equals(element.str("page"))) {
                        s.items(boardId).remove(element.id);
                        s.push(boardId, page.id, "elements", element.id, "DELETE");
                    }
                }
                if (page == null) {
                    return ChatCore.error(reqId, 404, "No such page");
                }
                count(s, boardId, page);
                return ChatCore.done(reqId, null);
            }
            default:
                return null;
        }
    }

    /** The page's list "elements": its elements, in the order they were made. */
    static JSONArray list(ChatServer s, String boardId, String pageId) throws JSONException {
        JSONArray out = new JSONArray();
        for (Item element : s.itemsOfKind(boardId, "element")) {
            if (pageId.equals(element.str("page"))) {
                out.put(new JSONObject().put("id", element.id));
            }
        }
        return out;
    }

    private static void write(Item element, JSONObject data) throws JSONException {
        if (data.has("svg_tag")) {
            element.put("svg_tag", data.optString("svg_tag"));
        }
        JSONArray names = data.optJSONArray("resource_names");
        JSONArray paths = data.optJSONArray("resource_paths");
        if (names != null && paths != null) {
            JSONObject resources = new JSONObject(element.str("resources") != null ? element.str("resources") : "{}");
            for (int i = 0; i < names.length() && i < paths.length(); i++) {
                resources.put(names.optString(i), paths.optString(i));
            }
            element.put("resources", resources.toString());
        }
    }

    private static void count(ChatServer s, String boardId, Item page) throws JSONException {
        page.put("total_elements", list(s, boardId, page.id).length());
    }
}
