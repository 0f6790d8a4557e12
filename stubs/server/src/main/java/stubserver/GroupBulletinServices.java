package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's group bulletin service (IGroupBulletinServiceApi, asked by GroupBulletinRequest): a
 * group chat's bulletin, published (publishBulletin: groupId, content) by the group's admin (the one RestGateway
 * names for the group) and read (getBulletins: groupId) by its members, as {"bulletinInfo": groupId, content,
 * updateTime (ms)}; a group without a bulletin answers its groupId alone.
 */
public final class GroupBulletinServices implements Service {

    /** A group's bulletin. */
    public static final class Bulletin {
        public final String content;
        public final long updateTime;
        public final String publisher;

        public Bulletin(String content, long updateTime, String publisher) {
            this.content = content;
            this.updateTime = updateTime;
            this.publisher = publisher;
        }
    }

    private final StubServer server;
    /** Group chat id -> its bulletin. */
    public final Map<String, Bulletin> bulletins = new LinkedHashMap<>();

    private GroupBulletinServices(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        s.register("IGroupBulletinServiceApi", new GroupBulletinServices(s));
    }

    @Override
    public Bean handle(Call call) {
        State.User user = server.state.user(call);
        String groupId = call.need("groupId");
        if (!chatcore.GroupRequests.isMember(groupId, user.id)) {
            throw new Fail(3, "不是群成员");
        }
        switch (call.method) {
            case "publishBulletin": {
                RestGateway rest = server.service(RestGateway.class);
                String admin = rest.groupAdmins.containsKey(groupId) ? rest.groupAdmins.get(groupId)
                        : chatcore.GroupRequests.ownerOf(groupId);
                if (!user.id.equals(admin)) {
                    throw new Fail(3, "只有群管理员可以发布公告");
                }
                String content = call.get("content");
                bulletins.put(groupId, new Bulletin(content == null ? "" : content, System.currentTimeMillis(), user.id));
                return new Bean();
            }
            case "getBulletins": {
                Bulletin b = bulletins.get(groupId);
                Bean info = new Bean().put("groupId", groupId);
                if (b != null) {
                    info.put("content", b.content).put("updateTime", Long.valueOf(b.updateTime));
                }
                return new Bean().child("bulletinInfo", info);
            }
            default:
                return null;
        }
    }
}
