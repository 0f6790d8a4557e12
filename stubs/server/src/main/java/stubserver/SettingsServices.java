package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the server calls of the unified search and the settings: colleagues by keyword
 * (IUserCenterAPIService.findInfoByKeyword, from State's users), notices by keyword (ISendOperationApi.searchMessage,
 * from the notices of {@link MessageServices}; the store apps' search is MarketServices' findAppList),
 * the per-user device binding (IUserCenterAPIService.userBindDevice, userLiftBindDevice) and text feedback
 * (IUserFeedbackApi.feedback, kept as received, with the token of the logs it carries).
 */
public final class SettingsServices implements Service {

    /** One feedback the server received. */
    public static final class Feedback {
        public final String userId;
        public final String content;
        public final long createTime;
        /** The file centre token of the attached logs (zip), or null. */
        public final String fileToken;

        Feedback(String userId, String content, long createTime, String fileToken) {
            this.userId = userId;
            this.content = content;
            this.createTime = createTime;
            this.fileToken = fileToken;
        }
    }

    /** Code of a refused binding: the user is bound to another device. */
    public static final int CODE_BOUND_ELSEWHERE = 3101;

    private final StubServer server;
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** The device each bound user is bound to, by user id. */
    public final Map<String, String> boundDevices = new LinkedHashMap<>();

    private SettingsServices(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        SettingsServices settings = new SettingsServices(s);
        s.register("IUserCenterAPIService", settings);
        s.register("ISendOperationApi", settings);
        s.register("IUserFeedbackApi", settings);
    }

    @Override
    public Bean handle(Call call) {
        switch (call.method) {
            case "findInfoByKeyword":
                return findInfoByKeyword(call);
            case "searchMessage":
                return searchMessage(call);
            case "userBindDevice":
                return bindDevice(call, true);
            case "userLiftBindDevice":
                return bindDevice(call, false);
            case "feedback":
                return call.iface.endsWith("IUserFeedbackApi") ? feedback(call) : null;
            default:
                return null;
        }
    }

    /** Colleagues of the caller's tenant whose name, nick name, login name or mobile holds the keyword, a page. */
    private Bean findInfoByKeyword(Call call) {
        State.User me = server.state.user(call);
        String keyword = call.need("keyword").trim().toLowerCase(Locale.ROOT);
        List<State.User> found = new ArrayList<>();
        for (State.User u : server.state.users.values()) {
            if (u.tenantId.equals(me.tenantId) && !keyword.isEmpty()
                    && (has(u.realName, keyword) || has(u.nickName, keyword) || has(u.loginName, keyword)
                    || has(u.mobile, keyword))) {
                found.add(u);
            }
        }
        int offset = call.getInt("offset", 0);
        int length = call.getInt("length", 10);
        Bean users = new Bean().put("count", found.size());
        for (int i = offset; i < found.size() && i < offset + length; i++) {
            State.User u = found.get(i);
            Bean jobs = new Bean();
            for (State.Job j : u.jobs) {
                State.Agency a = server.state.agencies.get(j.agencyId);
                jobs.child("UserAgencyJob", new Bean().put("agencyId", j.agencyId)
                        .put("agencyName", a == null ? null : a.name).put("agencyCode", a == null ? null : a.code)
                        .put("jobName", j.jobName).put("isAgencyLeader", j.leader ? "1" : "0"));
            }
            users.child("user", new Bean()
                    .child("UserAccount", new Bean().put("userId", u.id).put("realName", u.realName)
                            .put("nickName", u.nickName).put("userName", u.loginName).put("userMobile", u.mobile)
                            .put("userPhone", u.phone).put("userEmail", u.email).put("userSex", u.sex)
                            .put("personSign", u.sign).put("minUserHead", u.minHead).put("maxUserHead", u.maxHead))
                    .child("jobInfos", jobs));
        }
        return new Bean().child("users", users);
    }

    /**
     * Notices for the whole tenant whose title or summary holds the keyword, newest first, a page from row startRow.
     * The app sends no ticket here: the tenant is the one the calling device is bound to.
     */
    private Bean searchMessage(Call call) {
        String tenantId = call.get("ssoTicket") != null ? server.state.user(call).tenantId : deviceTenant(call);
        String keyword = call.need("keyword").trim().toLowerCase(Locale.ROOT);
        List<MessageServices.Notice> found = new ArrayList<>();
        MessageServices messages = server.service(MessageServices.class);
        synchronized (messages) {
            for (int i = messages.notices.size() - 1; i >= 0; i--) {
                MessageServices.Notice n = messages.notices.get(i);
                if (n.tenantId.equals(tenantId) && n.to.isEmpty() && !keyword.isEmpty()
                        && (has(n.title, keyword) || has(n.summary, keyword))) {
                    found.add(n);
                }
            }
        }
        int start = call.getInt("startRow", 0);
        int size = call.getInt("pageSize", 10);
        Bean multi = new Bean().put("total", found.size());
        for (int i = start; i < found.size() && i < start + size; i++) {
            MessageServices.Notice n = found.get(i);
            // The app tests each field on the message and reads it from its body.
            multi.child("msg", fields(new Bean(), n).put("messageId", n.id).put("module", n.module)
                    .put("paramUrl", "rmad://notice?topic=" + n.topic).put("msgContent", n.title)
                    .child("body", fields(new Bean(), n)));
        }
        return new Bean().child("multi", multi);
    }

    private static Bean fields(Bean b, MessageServices.Notice n) {
        return b.put("type", n.type).put("title", n.title).put("summary", n.summary).put("content", n.summary)
                .put("msgUrl", n.msgUrl).put("createTime", String.valueOf(n.createTime));
    }

    /** The tenant the calling device (by its app token or device id) is bound to; refused when it has none. */
    private String deviceTenant(Call call) {
        for (State.Device d : server.state.devices.values()) {
            if ((call.appToken != null && call.appToken.equals(d.appToken))
                    || (call.deviceId != null && call.deviceId.equals(d.id))) {
                if (d.tenantId != null) {
                    return d.tenantId;
                }
            }
        }
        throw new Fail(1, "设备未绑定企业");
    }

    /** Binds the caller to the calling device, or lifts the binding; a user bound to another device is refused. */
    private Bean bindDevice(Call call, boolean bind) {
        State.User me = server.state.user(call);
        call.need("agencyCode");
        String device = callingDevice(call);
        if (bind) {
            String bound = boundDevices.get(me.id);
            if (bound != null && !bound.equals(device)) {
                throw new Fail(CODE_BOUND_ELSEWHERE, "该用户已绑定其他设备");
            }
            boundDevices.put(me.id, device);
        } else {
            boundDevices.remove(me.id);
        }
        me.deviceBound = bind;
        return new Bean().put("result", "success");
    }

    /** The device of the call: the one registered with its app token, else its device id. */
    private String callingDevice(Call call) {
        if (call.appToken != null) {
            for (State.Device d : server.state.devices.values()) {
                if (call.appToken.equals(d.appToken)) {
                    return d.id;
                }
            }
        }
        return call.deviceId == null ? "" : call.deviceId;
    }

    private Bean feedback(Call call) {
        State.User me = server.state.user(call);
        String content = call.need("content");
        String time = call.get("createTime");
        feedbacks.add(new Feedback(me.id, content, time == null ? System.currentTimeMillis() : Long.parseLong(time),
                call.get("fileToken")));
        return new Bean().put("result", "success");
    }

    private static boolean has(String value, String lowerKeyword) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(lowerKeyword);
    }
}
