package chatcore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the signing side of the chat engine's native core (outside code that can't be
 * had): a document to sign is an item of kind "signature" in its binder, made from a file, with
 * copies of the file's pages (kind "page", their "page_file" the signature); its signers are items
 * of kind "signee" (the member who signs, the order, submitted or not); its fields are page
 * elements (kind "element", "page" their page) with a type, an SVG tag, the signee they are
 * assigned to, signed here ("is_local_signed") and signed for good ("is_signed"). Status of a
 * signature: 10 being prepared, 20 out for signing, 30 signed by all, 40 declined. The user's own
 * signature and initials are images kept on the user. Reached from {@link ChatCore} for the
 * request types, lists and values it knows (others return null).
 */
final class SignRequests {

    private SignRequests() {
    }



    private static Item ofKind(ChatServer s, String boardId, String id, String kind) {
        Item item = id == null ? null : s.boardItem(boardId, id);
        return item != null && kind.equals(item.kind) ? item : null;
    }

    /** The signers of a signature, in signing order. */
    private static List<Item> signees(ChatServer s, String boardId, String signatureId) {
        List<Item> list = new ArrayList<>();
        for (Item i : s.itemsOfKind(boardId, "signee")) {
            if (signatureId.equals(i.str("signature"))) {
                list.add(i);
            }
        }
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Long.compare(((Number) a.props.get("order")).longValue(), ((Number) b.props.get("order")).longValue());
            }
        });
        return list;
    }

    private static List<Item> fields(ChatServer s, String boardId, String signeeId) {
        List<Item> list = new ArrayList<>();
        for (Item e : s.itemsOfKind(boardId, "element")) {
            if (signeeId.equals(e.str("signee"))) {
                list.add(e);
            }
        }
        return list;
    }

    private static Item signeeOfUser(ChatServer s, String boardId, String signatureId, String userId) {
        for (Item signee : signees(s, boardId, signatureId)) {
            Item member = s.boardItem(boardId, signee.str("actor"));
            if (member != null && userId != null && userId.equals(member.str("user_id"))) {
                return signee;
            }
        }
        return null;
    }

    private static void changed(ChatServer s, String boardId, Item signature) {
        signature.put("updated_time", s.now());
        s.push(boardId, "", "signatures", signature.id, "UPDATE");
    }

    static String handle(ChatServer s, String me, String cacheDir, String type, String reqId, String objectId,
                         String itemId, JSONObject data) throws JSONException {
        Item user = s.users.get(me);
        switch (type) {
            case "UPDATE_ME_UPDATE_SIGNATURE":
            case "UPDATE_ME_UPDATE_INITIALS": {
                String key = type.endsWith("SIGNATURE") ? "signature" : "initials";
                user.put(key, s.keepFile(cacheDir, data.optString(key))).put("has_" + key, true);
                s.push(me, "", "profile", me, "UPDATE");
                return ChatCore.done(reqId, null);
            }
            case "UPDATE_ME_CLEAR_SIGNATURE":
            case "UPDATE_ME_CLEAR_INITIALS": {
                String key = type.endsWith("SIGNATURE") ? "signature" : "initials";
                user.put(key, "").put("has_" + key, false);
                s.push(me, "", "profile", me, "UPDATE");
                return ChatCore.done(reqId, null);
            }
            case "USER_DELETE_SINGATURE":
                return ChatCore.done(reqId, null);
            default:
                break;
        }
        if (!type.contains("SIGN")) {
            return null;
        }
        Item mine = s.boards.containsKey(objectId) ? s.memberOf(objectId, me) : null;
        if (mine == null) {
            return ChatCore.error(reqId, 1001, "No such binder");
        }
        switch (type) {
            case "CREATE_BOARD_SIGNATURE": {
                Item file = ofKind(s, objectId, data.optString("original_file"), "file");
                if (file == null) {
                    return ChatCore.error(reqId, 404, "No such file");
                }
                Item signature = new Item(s.newId("SG"), "signature");
                signature.put("name", file.str("name")).put("creator", mine.id).put("status", 10)
                        .put("original_file", file.id).put("created_time", s.now()).put("updated_time", s.now())
                        .put("is_deleted", false).put("total_pages", 0L);
                s.items(objectId).put(signature.id, signature);
                long pages = 0;
                for (Item p : s.itemsOfKind(objectId, "page")) {
                    if (!file.id.equals(p.str("page_file"))) {
                        continue;
                    }
                    Item copy = new Item(s.newId("P"), "page");
                    copy.props.putAll(p.props);
                    copy.put("page_file", signature.id).put("total_elements", 0L);
                    s.items(objectId).put(copy.id, copy);
                    pages++;
                    for (Item e : s.itemsOfKind(objectId, "element")) {
                        if (data.optBoolean("copy_annotations") && p.id.equals(e.str("page"))) {
                            Item ec = new Item(s.newId("E"), "element");
                            ec.props.putAll(e.props);
                            ec.put("page", copy.id);
                            s.items(objectId).put(ec.id, ec);
                        }
                    }
                }
                signature.put("total_pages", pages);
                s.push(objectId, "", "signatures", signature.id, "ADD");
                return ChatCore.done(reqId, new JSONObject().put("signature_id", signature.id));
            }
            case "UPDATE_BOARD_SIGNATURE": {
                Item signature = ofKind(s, objectId, itemId.isEmpty() ? data.optString("signature_id") : itemId, "signature");
                if (signature == null) {
                    return ChatCore.error(reqId, 404, "No such signature");
                }
                if (data.has("name")) {
                    signature.put("name", data.optString("name"));
                }
                if (data.has("order_number")) {
                    signature.put("order_number", data.optString("order_number"));
                }
                changed(s, objectId, signature);
                return ChatCore.done(reqId, null);
            }
            case "DELETE_BOARD_SIGNATURE": {
                Item signature = ofKind(s, objectId, data.optString("signature_id"), "signature");
                if (signature == null) {
                    return ChatCore.error(reqId, 404, "No such signature");
                }
                s.items(objectId).remove(signature.id);
                s.push(objectId, "", "signatures", signature.id, "DELETE");
                return ChatCore.done(reqId, null);
            }
            case "SIGNATURE_SET_SIGNING": {
                Item signature = ofKind(s, objectId, itemId, "signature");
                if (signature == null) {
                    return ChatCore.error(reqId, 404, "No such signature");
                }
                signature.put("is_signing", data.optBoolean("is_signing"));
                return ChatCore.done(reqId, null);
            }
            case "GET_SIGNEE":
            case "CREATE_SIGNATURE_SIGNEE": {
                Item signature = ofKind(s, objectId, itemId, "signature");
                if (signature == null) {
                    return ChatCore.error(reqId, 404, "No such signature");
                }
                Item person = data.has("user_id") ? s.users.get(data.optString("user_id"))
                        : s.userByEmail(data.optString("email"));
                Item member = person == null ? null : s.memberOf(objectId, person.id);
                if (member == null) {
                    return ChatCore.error(reqId, 404, "Not a member of the binder");
                }
                Item signee = signeeOfUser(s, objectId, signature.id, person.id);
                if (signee == null && "CREATE_SIGNATURE_SIGNEE".equals(type)) {
                    signee = new Item(s.newId("SE"), "signee");
                    signee.put("signature", signature.id).put("actor", member.id).put("is_submitted", false)
                            .put("order", (long) signees(s, objectId, signature.id).size()).put("created_time", s.now());
                    s.items(objectId).put(signee.id, signee);
                    s.push(objectId, signature.id, "signee", signee.id, "ADD");
                    changed(s, objectId, signature);
                }
                return ChatCore.done(reqId, signee == null ? null : new JSONObject().put("signee_id", signee.id));
            }
            case "REORDER_SIGNATURE_SIGNEE": {
                Item signature = ofKind(s, objectId, itemId, "signature");
                if (signature == null) {
                    return ChatCore.error(reqId, 404, "No such signature");
                }
                JSONArray order = data.optJSONArray("signees");
                for (int i = 0; order != null && i < order.length(); i++) {
                    Item signee = ofKind(s, objectId, order.optString(i), "signee");
                    if (signee != null) {
                        signee.put("order", (long) i);
                    }
                }
                changed(s, objectId, signature);
                return ChatCore.done(reqId, null);
            }
            case "CREATE_PAGE_SIGNATURE_ELEMENT": {
                Item page = ofKind(s, objectId, itemId, "page");
                if (page == null) {
                    return ChatCore.error(reqId, 404, "No such page");
                }
                Item element = new Item(s.newId("E"), "element");
                element.put("page", page.id).put("svg_tag", data.optString("svg_tag")).put("type", data.optInt("type"))
                        .put("is_signed", false).put("is_local_signed", false)
                        .put("creator", mine.id).put("created_time", s.now());
                s.items(objectId).put(element.id, element);
                s.push(objectId, page.id, "elements", element.id, "ADD");
                return ChatCore.done(reqId, new JSONObject().put("element_id", element.id));
            }
            case "DELETE_PAGE_SIGNATURE_ELEMENT":
                for (int i = 0; data.optJSONArray("elements") != null && i < data.optJSONArray("elements").length(); i++) {
                    Item element = ofKind(s, objectId, data.optJSONArray("elements").optString(i), "element");
                    if (element != null) {
                        s.items(objectId).remove(element.id);
                        s.push(objectId, element.str("page"), "elements", element.id, "DELETE");
                    }
                }
                return ChatCore.done(reqId, null);
            case "UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE": {
                Item page = ofKind(s, objectId, itemId, "page");
                if (page == null) {
                    return ChatCore.error(reqId, 404, "No such page");
                }
                page.put("res:" + data.optString("resource_name"), s.keepFile(cacheDir, data.optString("resource_path")));
                return ChatCore.done(reqId, null);
            }
            case "UPDATE_PAGE_SIGNATURE_ELEMENT":
            case "LOCAL_UPDATE_SIGNATURE_ELEMENT":
            case "ASSIGN_PAGE_SIGNATURE_ELEMENT":
            case "UNASSIGN_PAGE_SIGNATURE_ELEMENT": {
                Item element = ofKind(s, objectId, itemId, "element");
                if (element == null) {
                    return ChatCore.error(reqId, 404, "No such element");
                }
                Item page = s.boardItem(objectId, element.str("page"));
                if (data.has("svg_tag")) {
                    element.put("svg_tag", data.optString("svg_tag"));
                }
                JSONArray names = data.optJSONArray("resource_names");
                JSONArray paths = data.optJSONArray("resource_paths");
                JSONObject resources = new JSONObject(element.str("resources") != null ? element.str("resources") : "{}");
                for (int i = 0; names != null && paths != null && i < Math.min(names.length(), paths.length()); i++) {
                    resources.put(names.optString(i), s.keepFile(cacheDir, paths.optString(i)));
                }
                element.put("resources", resources.toString());
                if ("ASSIGN_PAGE_SIGNATURE_ELEMENT".equals(type)) {
                    if (ofKind(s, objectId, data.optString("signee_id"), "signee") == null) {
                        return ChatCore.error(reqId, 404, "No such signee");
                    }
                    element.put("signee", data.optString("signee_id"));
                } else if ("UNASSIGN_PAGE_SIGNATURE_ELEMENT".equals(type)) {
                    element.props.remove("signee");
                } else if (data.has("is_signed")) {
                    element.put("LOCAL_UPDATE_SIGNATURE_ELEMENT".equals(type) ? "is_local_signed" : "is_signed",
                            data.optBoolean("is_signed"));
                }
                s.push(objectId, element.str("page"), "elements", element.id, "UPDATE");
                Item signature = page == null ? null : ofKind(s, objectId, page.str("page_file"), "signature");
                if (signature != null) {
                    changed(s, objectId, signature);
                }
                return ChatCore.done(reqId, null);
            }
            case "START_SIGNATURE": {
                Item signature = ofKind(s, objectId, itemId, "signature");
                if (signature == null) {
                    return ChatCore.error(reqId, 404, "No such signature");
                }
                List<Item> idle = new ArrayList<>();
                for (Item signee : signees(s, objectId, signature.id)) {
                    if (fields(s, objectId, signee.id).isEmpty()) {
                        idle.add(signee);
                    }
                }
                if (idle.size() == signees(s, objectId, signature.id).size()) {
                    return ChatCore.error(reqId, 400, "No field is assigned");
                }
                // signers left with no field sign nothing: they are dropped
                for (Item signee : idle) {
                    s.items(objectId).remove(signee.id);
                    s.push(objectId, signature.id, "signee", signee.id, "DELETE");
                }
                signature.put("status", 20);
                changed(s, objectId, signature);
                // the binder's feed tells its members of the document to sign
                s.addFeed(objectId, me, 1200, signature).put("signature", signature.id);
                return ChatCore.done(reqId, null);
            }
            case "SUBMIT_SIGNED_SIGNATURE_ELEMENTS":
            case "DECLINE_SIGNATURE_ELEMENTS": {
                Item signature = ofKind(s, objectId, itemId, "signature");
                if (signature == null) {
                    return ChatCore.error(reqId, 404, "No such signature");
                }
                Item signee = signeeOfUser(s, objectId, signature.id, me);
                if (signee == null || Boolean.TRUE.equals(signee.props.get("is_submitted"))) {
                    return ChatCore.error(reqId, 403, "Not a signer of this document");
                }
                if ("DECLINE_SIGNATURE_ELEMENTS".equals(type)) {
                    signee.put("msg", data.optString("message"));
                    signature.put("status", 40);
                } else {
                    for (Item field : fields(s, objectId, signee.id)) {
                        field.put("is_signed", true);
                        s.push(objectId, field.str("page"), "elements", field.id, "UPDATE");
                    }
                    signee.put("is_submitted", true).put("updated_time", s.now());
                    boolean all = true;
                    for (Item other : signees(s, objectId, signature.id)) {
                        all &= fields(s, objectId, other.id).isEmpty() || Boolean.TRUE.equals(other.props.get("is_submitted"));
                    }
                    if (all) {
                        signature.put("status", 30);
                    }
                }
                s.push(objectId, signature.id, "signee", signee.id, "UPDATE");
                changed(s, objectId, signature);
                return ChatCore.done(reqId, null);
            }
            default:
                return null;
        }
    }

    /** The lists of signing: a binder's signatures, a signature's signers, a signer's fields; else null. */
    static JSONArray list(ChatServer s, String boardId, String itemId, String property) throws JSONException {
        List<Item> items;
        if ("signatures".equals(property)) {
            items = s.itemsOfKind(boardId, "signature");
        } else if ("signee".equals(property)) {
            items = signees(s, boardId, itemId);
        } else if (("elements".equals(property) || "submitted_elements".equals(property))
                && ofKind(s, boardId, itemId, "signee") != null) {
            items = new ArrayList<>();
            for (Item field : fields(s, boardId, itemId)) {
                if ("elements".equals(property) || Boolean.TRUE.equals(field.props.get("is_signed"))) {
                    items.add(field);
                }
            }
        } else {
            return null;
        }
        JSONArray out = new JSONArray();
        for (Item i : items) {
            out.put(new JSONObject().put("id", i.id));
        }
        return out;
    }

    /** Values of signatures, signers and fields that the store works out; null for the others. */
    static Object value(ChatServer s, String me, String boardId, String itemId, String name) {
        Item item = itemId.isEmpty() ? null : s.boardItem(boardId, itemId);
        if (item == null || item.props.containsKey(name)) {
            return null;
        }
        switch (item.kind) {
            case "signature":
                if ("my_signee".equals(name)) {
                    Item signee = signeeOfUser(s, boardId, item.id, me);
                    return signee == null ? null : signee.id;
                }
                return null;
            case "signee":
                switch (name) {
                    case "current_signature":
                        return item.str("signature");
                    case "is_deleted":
                        return !s.items(boardId).containsKey(item.str("signature"));
                    case "elements_count":
                        return (long) fields(s, boardId, item.id).size();
                    case "submitted_elements_count":
                        return Boolean.TRUE.equals(item.props.get("is_submitted"))
                                ? (long) fields(s, boardId, item.id).size() : 0L;
                    default:
                        return null;
                }
            case "element": {
                // an element's pictures, by name: its own, else those sent up for its page
                try {
                    JSONObject resources = new JSONObject(item.str("resources") != null ? item.str("resources") : "{}");
                    if (resources.has(name)) {
                        return resources.optString(name);
                    }
                } catch (JSONException e) {
                    return null;
                }
                Item page = s.boardItem(boardId, item.str("page"));
                return page == null ? null : page.props.get("res:" + name);
            }
            default:
                return null;
        }
    }
}
