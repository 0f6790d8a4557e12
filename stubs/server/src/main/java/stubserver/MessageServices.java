package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the message centre and the directory's contact calls: the user's notices grouped in folders by topic
 * and module (IMixMessageBoxerApi takeLastestMessage, takeMessage, takeOneMessage), their receipts
 * (ISendOperationApi.takeReceipt), and from the user centre (IUserCenterAPIService) a colleague's profile
 * (getUserInfoBySearchUserId), a department's members and sub-departments (getChlidInfoByAgencyId), a department's
 * details (getAgencyInfoByAgencyId) and each user's starred colleagues (findCommonContactByUserId, addCommonContact,
 * deleteCommonContact). Attachments, pictures, media and notice pages are files in the {@link FileCentre}.
 */
public final class MessageServices implements Service {

    /** Module and topic of the system notices (the app's ConstantMessage). */
    public static final String MODULE_SYS = "sysNotice";
    public static final String TOPIC_SYS = "N/A";
    /** Module of the messages that enterprise apps send; their topic is the app's key. */
    public static final String MODULE_APP = "default";
    /** Code the app reads as "no right to see this user" (IMUserInfoActivity). */
    public static final int CODE_NO_PERMISSION = 1047;

    /** One notice or app message. */
    public static final class Notice {
        public final String id;
        public final String tenantId;
        public final String topic;
        public final String module;
        /** text, link, image, voice, video or file. */
        public final String type;
        public final String title;
        public final String summary;
        public final long createTime;
        /** The page, the media file or the pictures (comma separated) of the notice. */
        public String msgUrl;
        /** Attachments: name and download address each. */
        public final Map<String, String> files = new LinkedHashMap<>();
        /** Receivers by user id; empty: everybody of the tenant. */
        public final Set<String> to = new HashSet<>();

        public Notice(String id, String tenantId, String topic, String module, String type, String title,
                      String summary, long createTime) {
            this.id = id;
            this.tenantId = tenantId;
            this.topic = topic;
            this.module = module;
            this.type = type;
            this.title = title;
            this.summary = summary;
            this.createTime = createTime;
        }

        public boolean isFor(State.User u) {
            return tenantId.equals(u.tenantId) && (to.isEmpty() || to.contains(u.id));
        }
    }

    /** A receipt a user sent for a notice (status "read" or "received"). */
    public static final class Receipt {
        public final String messageId;
        public final String userId;
        public final String status;

        Receipt(String messageId, String userId, String status) {
            this.messageId = messageId;
            this.userId = userId;
            this.status = status;
        }
    }

    private final StubServer server;
    /** All notices, oldest first. */
    public final List<Notice> notices = new ArrayList<>();
    public final List<Receipt> receipts = new ArrayList<>();
    /** Commands pushed to the device (code, messageId, paramUrl), handed out with the latest messages. */
    public final List<Bean> commands = new ArrayList<>();
    /** Each user's starred colleagues, by user id. */
    public final Map<String, Set<String>> starred = new LinkedHashMap<>();
    /** Users whose profile only colleagues of their own departments may see. */
    public final Set<String> restricted = new HashSet<>();

    private MessageServices(StubServer server) {
        this.server = server;
        seed();
    }

    static void register(StubServer s) {
        MessageServices m = new MessageServices(s);
        s.register("IMixMessageBoxerApi", m);
        s.register("ISendOperationApi", m);
        s.register("IUserCenterAPIService", m);
    }

    private void seed() {
        String tenant = "002";
        long hour = 60 * 60 * 1000L;
        long now = System.currentTimeMillis() - 12 * hour;
        String[] titles = {"关于春节放假安排的通知", "办公楼电梯检修通知", "年度体检安排", "信息安全培训通知",
                "食堂菜单调整", "报销流程更新说明", "停车场划线施工通知", "消防演练通知"};
        for (int i = 0; i < titles.length; i++) {
            page(sys("N" + (101 + i), "text", titles[i], titles[i] + "，详见正文。", now + i * hour), titles[i]);
        }
        Notice image = sys("N109", "image", "新办公区照片", "新办公区已启用", now + 8 * hour);
        image.msgUrl = download("office-1.png", png(0x1E88E5)) + "," + download("office-2.png", png(0x43A047));
        Notice voice = sys("N110", "voice", "总经理新年致辞", "请收听总经理致辞录音", now + 9 * hour);
        voice.msgUrl = download("speech.wav", new byte[]{'R', 'I', 'F', 'F'});
        Notice video = sys("N111", "video", "产品发布会回放", "发布会视频回放", now + 10 * hour);
        video.msgUrl = download("launch.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Notice file = sys("N112", "file", "季度工作计划", "附件为季度工作计划与预算表", now + 11 * hour);
        file.files.put("季度工作计划.docx", download("季度工作计划.docx", "季度工作计划".getBytes(StandardCharsets.UTF_8)));
        file.files.put("预算表.pdf", download("预算表.pdf", "%PDF-1.4 预算表".getBytes(StandardCharsets.UTF_8)));

        Notice approve = add(new Notice("M201", tenant, "com.alritro.approve", MODULE_APP, "text",
                "您有一条待审批的请假申请", "李四的请假申请待您审批", now + 2 * hour));
        approve.to.add("U1001");
        page(approve, approve.title);
        Notice meeting = add(new Notice("M202", tenant, "com.alritro.meeting", MODULE_APP, "text",
                "明天上午十点项目例会", "会议室 301", now + 5 * hour));
        page(meeting, meeting.title);

        star("U1001", "U1002");
        restricted.add("U1004");
    }

    private Notice sys(String id, String type, String title, String summary, long time) {
        return add(new Notice(id, "002", TOPIC_SYS, MODULE_SYS, type, title, summary, time));
    }

    private Notice add(Notice n) {
        notices.add(n);
        return n;
    }

    private void page(Notice n, String text) {
        n.msgUrl = download(n.id + ".html", ("<html><body><h3>" + n.title + "</h3><p>" + text + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    private String download(String name, byte[] data) {
        return "http://127.0.0.1:" + StubServer.PORT + "/filecentre/file?handler=download&token="
                + server.files.put(name, data);
    }

    private static byte[] png(int rgb) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 32,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A notice arrives: for the whole tenant, or for the users of its "to" set. */
    public synchronized Notice send(Notice n) {
        return add(n);
    }

    public synchronized Notice notice(String id) {
        for (Notice n : notices) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    public synchronized boolean starredBy(String userId, String colleagueId) {
        return stars(userId).contains(colleagueId);
    }

    /** The receipt statuses a user sent for a notice, in order. */
    public synchronized List<String> receiptsOf(String messageId, String userId) {
        List<String> out = new ArrayList<>();
        for (Receipt r : receipts) {
            if (r.messageId.equals(messageId) && r.userId.equals(userId)) {
                out.add(r.status);
            }
        }
        return out;
    }

    @Override
    public Bean handle(Call call) {
        String iface = call.iface.substring(call.iface.lastIndexOf('.') + 1);
        synchronized (this) {
            if ("IMixMessageBoxerApi".equals(iface)) {
                return messageBox(call);
            }
            if ("ISendOperationApi".equals(iface)) {
                return "takeReceipt".equals(call.method) ? takeReceipt(call) : null;
            }
            return userCentre(call);
        }
    }

    // ---------------- IMixMessageBoxerApi ----------------

    private Bean messageBox(Call call) {
        switch (call.method) {
            case "takeLastestMessage":
                return takeLastestMessage(server.state.user(call));
            case "takeMessage":
                return takeMessage(server.state.user(call), call.get("topic"), call.get("module"));
            case "takeOneMessage":
                return new Bean().child("msg", msg(notice(server.state.user(call), call.need("messageId"))));
            default:
                return null;
        }
    }

    /** The newest notice of each of the user's folders. */
    private Bean takeLastestMessage(State.User u) {
        Map<String, Notice> latest = new LinkedHashMap<>();
        for (Notice n : notices) {
            if (n.isFor(u)) {
                Notice old = latest.get(n.topic + n.module);
                if (old == null || old.createTime <= n.createTime) {
                    latest.put(n.topic + n.module, n);
                }
            }
        }
        Bean multi = new Bean();
        for (Notice n : latest.values()) {
            multi.child("msg", msg(n));
        }
        for (Bean c : commands) {
            multi.child("cmd", c);
        }
        return new Bean().child("multi", multi);
    }

    /** All notices of one folder, newest first. */
    private Bean takeMessage(State.User u, String topic, String module) {
        List<Notice> folder = new ArrayList<>();
        for (Notice n : notices) {
            if (n.isFor(u) && n.topic.equals(topic) && n.module.equals(module)) {
                folder.add(n);
            }
        }
        Collections.reverse(folder);
        Bean multi = new Bean();
        for (Notice n : folder) {
            multi.child("msg", msg(n));
        }
        return new Bean().child("multi", multi);
    }

    private Notice notice(State.User u, String id) {
        for (Notice n : notices) {
            if (n.id.equals(id) && n.isFor(u)) {
                return n;
            }
        }
        throw new Fail(1, "消息不存在");
    }

    /** A notice as MessageJson reads it: messageId, module, paramUrl (topic) and msgContent (JSON). */
    private static Bean msg(Notice n) {
        JsonObject body = new JsonObject();
        body.addProperty("title", n.title);
        body.addProperty("summary", n.summary);
        body.addProperty("createTime", String.valueOf(n.createTime));
        if ("image".equals(n.type)) {
            JsonArray urls = new JsonArray();
            for (String url : n.msgUrl.split(",")) {
                urls.add(url);
            }
            body.add("msgUrl", urls);
        } else if ("file".equals(n.type)) {
            JsonArray files = new JsonArray();
            for (Map.Entry<String, String> f : n.files.entrySet()) {
                JsonObject o = new JsonObject();
                String name = f.getKey();
                o.addProperty("type", name.substring(name.lastIndexOf('.') + 1));
                o.addProperty("url", f.getValue());
                o.addProperty("name", name);
                files.add(o);
            }
            body.add("files", files);
        } else if (n.msgUrl != null) {
            body.addProperty("msgUrl", n.msgUrl);
        }
        JsonObject content = new JsonObject();
        content.addProperty("type", n.type);
        content.add("body", body);
        String paramUrl;
        try {
            paramUrl = "topic=" + URLEncoder.encode(n.topic, "UTF-8") + "&createTime=" + n.createTime;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return new Bean().put("messageId", n.id).put("module", n.module).put("paramUrl", paramUrl)
                .put("msgContent", content.toString());
    }

    // ---------------- ISendOperationApi ----------------

    private Bean takeReceipt(Call call) {
        State.User u = server.state.user(call);
        String status = call.need("status");
        receipts.add(new Receipt(notice(u, call.need("messageId")).id, u.id, status));
        return new Bean();
    }

    // ---------------- IUserCenterAPIService (contacts) ----------------

    private Bean userCentre(Call call) {
        switch (call.method) {
            case "getUserInfoBySearchUserId":
                return userInfo(server.state.user(call), call.need("searchUserId"));
            case "getChlidInfoByAgencyId":
                return childInfo(server.state.user(call), call.need("agencyId"));
            case "getAgencyInfoByAgencyId":
                return new Bean().child("UserAgency", agency(agencyOf(server.state.user(call), call.need("agencyId"))));
            case "findCommonContactByUserId": {
                Bean users = new Bean();
                for (String id : stars(server.state.user(call).id)) {
                    users.child("user", new Bean().put("userId", id));
                }
                return new Bean().child("users", users);
            }
            case "addCommonContact":
            case "deleteCommonContact":
                return changeStars(call, "addCommonContact".equals(call.method));
            default:
                return null;
        }
    }

    /** A colleague's profile with his posts; a restricted one only for himself and his departments' colleagues. */
    private Bean userInfo(State.User viewer, String id) {
        State.User u = colleague(viewer, id);
        if (restricted.contains(u.id) && !u.id.equals(viewer.id) && !sameDepartment(viewer, u)) {
            throw new Fail(CODE_NO_PERMISSION, "无权查看该用户信息");
        }
        Bean jobs = new Bean();
        for (State.Job j : u.jobs) {
            jobs.child("UserAgencyJob", job(j, new Bean()));
        }
        return new Bean().child("UserAccount", AccountServices.account(u)).child("jobInfos", jobs);
    }

    /** A department's members (each with his post there) and its sub-departments. */
    private Bean childInfo(State.User viewer, String agencyId) {
        State.Agency a = agencyOf(viewer, agencyId);
        Bean users = new Bean();
        for (State.User u : server.state.usersIn(a.id)) {
            for (State.Job j : u.jobs) {
                if (j.agencyId.equals(a.id)) {
                    users.child("UserAccount", job(j, AccountServices.account(u)));
                }
            }
        }
        Bean agencies = new Bean();
        for (State.Agency c : server.state.agencies.values()) {
            if (a.id.equals(c.parentId)) {
                agencies.child("UserAgency", agency(c));
            }
        }
        return new Bean().child("users", users).child("agencys", agencies);
    }

    private Bean changeStars(Call call, boolean add) {
        State.User u = server.state.user(call);
        List<String> ids = new ArrayList<>();
        JsonElement users = call.children.get("users");
        if (users != null) {
            for (JsonElement part : users.getAsJsonArray()) {
                JsonObject o = part.getAsJsonObject();
                if (o.has("user")) {
                    JsonElement id = o.getAsJsonArray("user").get(0).getAsJsonObject().get("userId.s");
                    ids.add(colleague(u, Bean.text(id)).id);
                }
            }
        }
        if (ids.isEmpty()) {
            throw new Fail(1, "缺少参数 users");
        }
        for (String id : ids) {
            if (add && id.equals(u.id)) {
                throw new Fail(1, "不能将自己设为常用联系人");
            }
            if (add) {
                stars(u.id).add(id);
            } else {
                stars(u.id).remove(id);
            }
        }
        return new Bean();
    }

    private State.User colleague(State.User viewer, String id) {
        State.User u = id == null ? null : server.state.users.get(id);
        if (u == null || !u.tenantId.equals(viewer.tenantId)) {
            throw new Fail(AccountServices.CODE_USER_NOT_FOUND, "用户不存在");
        }
        return u;
    }

    private State.Agency agencyOf(State.User viewer, String id) {
        State.Agency a = id == null ? null : server.state.agencies.get(id);
        if (a == null || !a.tenantId.equals(viewer.tenantId)) {
            throw new Fail(1, "部门不存在");
        }
        return a;
    }

    private static boolean sameDepartment(State.User a, State.User b) {
        for (State.Job x : a.jobs) {
            for (State.Job y : b.jobs) {
                if (x.agencyId.equals(y.agencyId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A post as JsonInflater.getUserDepartment reads it, written into the given bean. */
    private Bean job(State.Job j, Bean into) {
        State.Agency a = server.state.agencies.get(j.agencyId);
        State.User head = head(a);
        return into.put("agencyId", a.id).put("agencyName", a.name).put("agencyCode", a.code)
                .put("jobName", j.jobName).put("isAgencyLeader", j.leader ? "1" : "0").put("isAgencyHead", "0")
                .put("leaderName", head == null ? null : head.realName)
                .put("leaderMobile", head == null ? null : head.mobile).put("positionOrder", 1);
    }

    /** A department as JsonInflater.getDepartment reads it, with its head. */
    private Bean agency(State.Agency a) {
        State.User head = head(a);
        String headJob = null;
        if (head != null) {
            for (State.Job j : head.jobs) {
                if (j.agencyId.equals(a.id)) {
                    headJob = j.jobName;
                }
            }
        }
        return new Bean().put("agencyId", a.id).put("agencyName", a.name).put("agencyOrder", a.order)
                .put("parentId", a.parentId).put("agencyInfo", a.name)
                .put("headName", head == null ? null : head.realName).put("headJobName", headJob)
                .put("userCount", server.state.usersIn(a.id).size());
    }

    private State.User head(State.Agency a) {
        for (State.User u : server.state.usersIn(a.id)) {
            for (State.Job j : u.jobs) {
                if (j.agencyId.equals(a.id) && j.leader) {
                    return u;
                }
            }
        }
        return null;
    }

    private Set<String> stars(String userId) {
        Set<String> s = starred.get(userId);
        if (s == null) {
            s = new LinkedHashSet<>();
            starred.put(userId, s);
        }
        return s;
    }

    private void star(String userId, String colleagueId) {
        stars(userId).add(colleagueId);
    }
}
