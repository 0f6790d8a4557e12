package chatcore;

import org.json.JSONException;

/**
 * Stand-in for the meet server's session events (outside code that can't be had): what happens in
 * a meeting's shared content reaches the participants' cores as items of the meet binder's list
 * "session_events", each with its "event" and "page_id" (the meet SDK's LiveSessionEvents reads
 * them): PAGE_SWITCHED when the presenter shares a page, PAGE_SHARING_STOPPED when the share
 * stops. Reached from {@link MeetRequests} where the page share changes.
 */
final class SessionEvents {

    private SessionEvents() {
    }

    static void tell(ChatServer s, String boardId, String event, String pageId) throws JSONException {
        for (ChatCore core : s.cores) {
            core.onListItem(boardId, "session_events",
                    ChatCore.obj("id", s.newId("SE"), "operation", "ADD", "event", event, "page_id", pageId));
        }
    }
}
