package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the document search (IFilerApiService.serachFilerRelation): the files the user may see (own,
 * shared with them, public) whose name holds the keyword, ignoring case, one page as start/offset ask, and
 * the number of all hits.
 */
final class DocumentSearchServices implements Service {

    private final StubServer server;

    private DocumentSearchServices(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        s.register("IFilerApiService", new DocumentSearchServices(s));
    }

    @Override
    public Bean handle(Call call) {
        if (!"serachFilerRelation".equals(call.method)) {
            return null;
        }
        DocumentServices documents = server.service(DocumentServices.class);
        String me = server.state.user(call).id;
        String name = call.get("name") == null ? "" : call.get("name").toLowerCase();
        List<DocumentServices.Doc> found = new ArrayList<>();
        for (DocumentServices.Doc d : documents.docs.values()) {
            if (d.name.toLowerCase().contains(name) && documents.visible(me, d)) {
                found.add(d);
            }
        }
        Bean list = new Bean();
        for (DocumentServices.Doc d : DocumentServices.page(found, call)) {
            list.child("FilerRelation", documents.docBean(d, me));
        }
        return new Bean().child("fileRelationList", list).child("count", new Bean().put("count", found.size()));
    }
}
