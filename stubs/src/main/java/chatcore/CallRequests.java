package chatcore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the call server (a SIP phone exchange and the cloud's call logs: outside code that
 * can't be had). A user's SIP account is his work number in a tenant that has the exchange (the
 * user's "sip_configuration", his own SIP address, and his org's "org_has_sip" come from the
 * platform's directory). A call is a pair of call logs (items of kind "call_log" of the two users,
 * sharing a "sip_call_id"): writing the caller's outgoing log dials the number's owner, whose
 * incoming log rings, and a number that no account has is refused (404); from then on a status
 * written to one end's log (connected, declined, canceled, ended) is the other end's too, and
 * the keypad's tones (DTMF) of one end reach the other's log. No media. Reached from
 * {@link ChatCore#sendRequest} for the request types it knows (others return null).
 */
final class CallRequests {

    private CallRequests() {
    }



    private static String text(Item item, String key) {
        String v = item.str(key);
        return v == null ? "" : v;
    }

    /** The user whose SIP account has the number, or null. */
    private static Item ownerOf(ChatServer s, String number) {
        for (Item u : s.users.values()) {
            if (!text(u, "sip_configuration").isEmpty() && (number.equals(text(u, "work_phone_number"))
                    || number.equals(text(u, "extension_phone_number")))) {
                return u;
            }
        }
        return null;
    }

    private static Item addLog(ChatServer s, String userId, int type, Item peer, String peerAddress, String sipCallId) {
        Item log = new Item(s.newId("CL"), "call_log");
        log.put("call_id", log.id).put("type", type).put("status", 110).put("client_type", 10)
                .put("peer_user_id", peer.id).put("peer_client_type", 3).put("peer_sip_address", peerAddress)
                .put("sip_call_id", sipCallId).put("created_time", s.now()).put("updated_time", s.now())
                .put("sequence", s.now());
        s.userItems.get(userId).put(log.id, log);
        s.push(userId, "", "call_logs", log.id, "ADD");
        return log;
    }

    private static boolean finished(Item log) {
        return ((Number) log.props.get("status")).intValue() >= 200;
    }

    private static void setStatus(ChatServer s, String userId, Item log, int status) {
        log.put("status", status).put("updated_time", s.now());
        if (status == 130 && !log.props.containsKey("start_time")) {
            log.put("start_time", s.now());
        }
        if (status >= 200) {
            log.put("end_time", s.now());
        }
        s.push(userId, "", "call_logs", log.id, "UPDATE");
    }

    /** The other end of the call, as {owner id, log}, or null. */
    private static Object[] otherEnd(ChatServer s, Item log) {
        for (Item u : s.users.values()) {
            for (Item i : s.userItems.get(u.id).values()) {
                if ("call_log".equals(i.kind) && i != log && text(log, "sip_call_id").equals(i.str("sip_call_id"))) {
                    return new Object[]{u.id, i};
                }
            }
        }
        return null;
    }

    static String handle(ChatServer s, String me, String type, String reqId, String itemId, JSONObject data)
            throws JSONException {
        switch (type) {
            case "USER_CREATE_CALL_LOG": {
                String address = data.optString("peer_sip_address");
                String number = address.replaceFirst("^sips?:", "").replaceFirst("@.*$", "");
                Item callee = ownerOf(s, number);
                Item caller = s.users.get(me);
                if (data.optInt("call_type") != 20 || callee == null || callee == caller) {
                    return ChatCore.error(reqId, 404, "No route to " + number);
                }
                String sipCallId = s.newId("SIP");
                Item out = addLog(s, me, 20, callee, address, sipCallId);
                addLog(s, callee.id, 10, caller, text(caller, "sip_configuration"), sipCallId);
                return ChatCore.done(reqId, new JSONObject().put("call_log_id", out.id));
            }
            case "USER_UPDATE_CALL_LOG":
            case "SIP_SEND_DTMF": {
                Item log = s.userItems.get(me).get(itemId);
                if (log == null || !"call_log".equals(log.kind)) {
                    return ChatCore.error(reqId, 404, "No such call");
                }
                Object[] other = otherEnd(s, log);
                if ("SIP_SEND_DTMF".equals(type)) {
                    if (((Number) log.props.get("status")).intValue() != 130 || other == null) {
                        return ChatCore.error(reqId, 409, "The call is not connected");
                    }
                    Item peerLog = (Item) other[1];
                    peerLog.put("dtmf", text(peerLog, "dtmf") + data.optString("dtmf"));
                    s.push((String) other[0], "", "call_logs", peerLog.id, "UPDATE");
                    return ChatCore.done(reqId, null);
                }
                if (!finished(log)) {
                    int status = data.optInt("call_status");
                    setStatus(s, me, log, status);
                    if (other != null && !finished((Item) other[1])) {
                        setStatus(s, (String) other[0], (Item) other[1], status);
                    }
                }
                return ChatCore.done(reqId, null);
            }
            default:
                return null;
        }
    }

    /** An org's property: whether it has the phone exchange (its users' "org_has_sip"); else null. */
    static Object orgValue(ChatServer s, String orgId, String name) {
        if ("org_has_sip".equals(name)) {
            for (Item u : s.users.values()) {
                if (orgId.equals(u.str("org_id"))) {
                    return u.props.get("org_has_sip");
                }
            }
        }
        return null;
    }
}
