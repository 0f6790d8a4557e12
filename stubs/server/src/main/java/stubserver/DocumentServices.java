package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the document library (IFilerApiService): each user's folders and files, the public library, the
 * files users share with each other and the file categories; file contents live in the {@link FileCentre}.
 * Codes the app's screens know: 1203 a folder of that name exists, 1204 a file of that name exists, 1205 refused
 * with a message, 1206 a folder can't be moved into itself or below itself.
 */
public final class DocumentServices implements Service {

    /** Owner of the public library's folders and files. */
    public static final String PUBLIC = "public";

    public static final int CODE_SAME_FOLDER = 1203;
    public static final int CODE_SAME_FILE = 1204;
    public static final int CODE_REFUSED = 1205;
    public static final int CODE_MOVE_INTO_ITSELF = 1206;

    /** A folder; parentId "" is the owner's top level. */
    public static final class Folder {
        public final String id;
        public String name;
        public String parentId;
        public final String owner;
        public final Date createTime;

        Folder(String id, String name, String parentId, String owner, Date createTime) {
            this.id = id;
            this.name = name;
            this.parentId = parentId;
            this.owner = owner;
            this.createTime = createTime;
        }
    }

    /** A file in a folder: its contents are the file centre's file of the token. */
    public static final class Doc {
        public final String id;
        public String name;
        public long size;
        public String fileToken;
        public String parentId;
        public final String owner;
        public Date createTime;

        Doc(String id, String name, long size, String fileToken, String parentId, String owner, Date createTime) {
            this.id = id;
            this.name = name;
            this.size = size;
            this.fileToken = fileToken;
            this.parentId = parentId;
            this.owner = owner;
            this.createTime = createTime;
        }
    }

    /** A folder or file that one user shares with another. */
    public static final class Share {
        public final String fromUser;
        public final String toUser;
        public final String itemId;
        public final boolean folder;
        public final Date time;

        Share(String fromUser, String toUser, String itemId, boolean folder, Date time) {
            this.fromUser = fromUser;
            this.toUser = toUser;
            this.itemId = itemId;
            this.folder = folder;
            this.time = time;
        }
    }

    private static final List<String> DOCUMENT = java.util.Arrays.asList("doc", "docx", "wps", "rtf", "xls", "xlsx",
            "et", "csv", "ppt", "pptx", "pps", "pdf", "txt", "log", "xml", "json", "htm", "html", "xhtml");
    private static final List<String> IMAGE = java.util.Arrays.asList("png", "gif", "jpg", "jpeg", "bmp", "webp");
    private static final List<String> MEDIA = java.util.Arrays.asList("mp3", "wav", "ogg", "amr", "aac", "m4a",
            "wma", "mid", "flac", "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "mpg", "mpeg", "m4v");

    private final StubServer server;
    public final Map<String, Folder> folders = new LinkedHashMap<>();
    public final Map<String, Doc> docs = new LinkedHashMap<>();
    public final List<Share> shares = new ArrayList<>();
    private int nextId = 1;

    private DocumentServices(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        DocumentServices d = new DocumentServices(s);
        d.seed();
        s.register("IFilerApiService", d);
    }

    /** The library as the server starts with it: the test user's documents, the public library, shares. */
    private void seed() {
        long now = System.currentTimeMillis();
        long hour = 60 * 60 * 1000L;
        String me = "U1001";
        Folder project = folder("项目资料", "", me, new Date(now - 48 * hour));
        folder("会议纪要", "", me, new Date(now - 47 * hour));
        doc("需求说明.docx", "移动办公平台需求说明\n", project.id, me, new Date(now - 30 * hour));
        doc("周报.txt", "本周完成：文档库联调。\n", "", me, new Date(now - 5 * hour));
        doc("季度计划.pdf", "%PDF-1.4 季度计划\n", "", me, new Date(now - 20 * hour));
        doc("团队合影.png", "PNG 团队合影\n", "", me, new Date(now - 10 * hour));

        Folder rules = folder("规章制度", "", PUBLIC, new Date(now - 100 * hour));
        doc("员工手册.pdf", "%PDF-1.4 员工手册\n", rules.id, PUBLIC, new Date(now - 90 * hour));
        doc("考勤制度.docx", "考勤制度：九点上班。\n", rules.id, PUBLIC, new Date(now - 80 * hour));
        doc("公司简介.txt", "阿尔特罗科技有限公司简介。\n", "", PUBLIC, new Date(now - 70 * hour));

        String lisi = "U1002";
        Doc summary = doc("季度总结.xlsx", "季度总结数据\n", "", lisi, new Date(now - 3 * hour));
        Folder research = folder("市场调研", "", lisi, new Date(now - 60 * hour));
        doc("调研报告.docx", "市场调研报告正文\n", research.id, lisi, new Date(now - 50 * hour));
        shares.add(new Share(lisi, me, summary.id, false, new Date(now - 2 * hour)));
        shares.add(new Share(lisi, me, research.id, true, new Date(now - 4 * hour)));
    }

    private Folder folder(String name, String parentId, String owner, Date time) {
        Folder f = new Folder("F" + (nextId++), name, parentId, owner, time);
        folders.put(f.id, f);
        return f;
    }

    private Doc doc(String name, String text, String parentId, String owner, Date time) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        Doc d = new Doc("R" + (nextId++), name, data.length, server.files.put(name, data), parentId, owner, time);
        docs.put(d.id, d);
        return d;
    }

    @Override
    public Bean handle(Call call) {
        switch (call.method) {
            case "findFilerRelation":
                return findFilerRelation(call);
            case "getFileRelationBySort":
                return getFileRelationBySort(call);
            case "createFiler":
                return createFiler(call);
            case "saveFilerRelation":
                return saveFilerRelation(call);
            case "renameFiler":
                return renameFiler(call);
            case "renameFilerRelation":
                return renameFilerRelation(call);
            case "moveFilerRelation":
                return moveFilerRelation(call);
            case "delFilerRelation":
                return delFilerRelation(call);
            case "saveMyFiler":
                return saveMyFiler(call);
            case "createShareFiler":
                return createShareFiler(call);
            case "getShareFilerRelation":
                return getShareFilerRelation(call);
            case "getShareFilerRelationByUserId":
                return getShareFilerRelationByUserId(call);
            case "getSharedUserList":
                return getSharedUserList(call);
            case "getFilerAndRelationByFilerId":
                return getFilerAndRelationByFilerId(call);
            case "getPubFilerRelation":
                return getPubFilerRelation(call);
            case "getFilerRelationById":
                return getFilerRelationById(call);
            case "checkFilerRelationByName":
                return checkFilerRelationByName(call);
            case "checkFilerRelationByNames":
                return checkFilerRelationByNames(call);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- my documents

    private Bean findFilerRelation(Call call) {
        String me = me(call);
        String filerId = ownFolder(me, call.get("filerId"));
        return listing(new Bean(), "Filer", "FilerRelation", me, me, filerId, call);
    }

    private Bean createFiler(Call call) {
        String me = me(call);
        String parentId = ownFolder(me, call.get("parentId"));
        String name = call.need("name").trim();
        if (name.isEmpty()) {
            throw new Fail(CODE_REFUSED, "文件夹名称不能为空");
        }
        if (folderNamed(me, parentId, name, null) != null) {
            throw new Fail(CODE_SAME_FOLDER, "已存在同名文件夹");
        }
        Folder f = folder(name, parentId, me, new Date());
        return new Bean().put("id", f.id);
    }

    /** Files a file that was uploaded to the file centre into my folder; one of the same name is overwritten. */
    private Bean saveFilerRelation(Call call) {
        String me = me(call);
        String parentId = ownFolder(me, call.get("parentId"));
        String token = call.need("fileToken");
        FileCentre.StoredFile stored = server.files.get(token);
        if (stored == null) {
            throw new Fail(CODE_REFUSED, "文件不存在");
        }
        String name = call.get("name") == null || call.get("name").isEmpty() ? stored.name : call.get("name");
        Doc d = put(me, parentId, name, stored.data.length, token);
        return new Bean().put("id", d.id);
    }

    private Bean renameFiler(Call call) {
        String me = me(call);
        Folder f = folders.get(call.need("id"));
        if (f == null || !me.equals(f.owner)) {
            throw new Fail(CODE_REFUSED, "文件夹不存在");
        }
        String name = call.need("name").trim();
        if (name.isEmpty()) {
            throw new Fail(CODE_REFUSED, "名称不能为空");
        }
        if (folderNamed(me, f.parentId, name, f.id) != null) {
            throw new Fail(CODE_SAME_FOLDER, "已存在同名文件夹");
        }
        f.name = name;
        return new Bean().put("id", f.id);
    }

    private Bean renameFilerRelation(Call call) {
        String me = me(call);
        Doc d = docs.get(call.need("id"));
        if (d == null || !me.equals(d.owner)) {
            throw new Fail(CODE_REFUSED, "文件不存在");
        }
        String name = call.need("name").trim();
        if (name.isEmpty() || name.startsWith(".")) {
            throw new Fail(CODE_REFUSED, "名称不能为空");
        }
        if (docNamed(me, d.parentId, name, d.id) != null) {
            throw new Fail(CODE_SAME_FILE, "已存在同名文件");
        }
        d.name = name;
        return new Bean().put("id", d.id);
    }

    private Bean moveFilerRelation(Call call) {
        String me = me(call);
        String target = ownFolder(me, call.get("parentId"));
        List<Folder> moveFolders = new ArrayList<>();
        for (String id : ids(call.get("filerIds"))) {
            Folder f = folders.get(id);
            if (f == null || !me.equals(f.owner)) {
                throw new Fail(CODE_REFUSED, "文件夹不存在");
            }
            if (id.equals(target) || isBelow(target, id)) {
                throw new Fail(CODE_MOVE_INTO_ITSELF, "不能移动到自身或其子文件夹中");
            }
            if (folderNamed(me, target, f.name, f.id) != null) {
                throw new Fail(CODE_SAME_FOLDER, "已存在同名文件夹");
            }
            moveFolders.add(f);
        }
        List<Doc> moveDocs = new ArrayList<>();
        for (String id : ids(call.get("relationIds"))) {
            Doc d = docs.get(id);
            if (d == null || !me.equals(d.owner)) {
                throw new Fail(CODE_REFUSED, "文件不存在");
            }
            if (docNamed(me, target, d.name, d.id) != null) {
                throw new Fail(CODE_SAME_FILE, "已存在同名文件");
            }
            moveDocs.add(d);
        }
        for (Folder f : moveFolders) {
            f.parentId = target;
        }
        for (Doc d : moveDocs) {
            d.parentId = target;
        }
        return new Bean();
    }

    private Bean delFilerRelation(Call call) {
        String me = me(call);
        List<String> folderIds = ids(call.get("filerIds"));
        List<String> docIds = ids(call.get("relationIds"));
        for (String id : folderIds) {
            Folder f = folders.get(id);
            if (f == null || !me.equals(f.owner)) {
                throw new Fail(CODE_REFUSED, "文件夹不存在");
            }
        }
        for (String id : docIds) {
            Doc d = docs.get(id);
            if (d == null || !me.equals(d.owner)) {
                throw new Fail(CODE_REFUSED, "文件不存在");
            }
        }
        for (String id : folderIds) {
            deleteFolder(id);
        }
        for (String id : docIds) {
            deleteDoc(id);
        }
        return new Bean();
    }

    /** Copies files I may see (public, shared with me, my own) into my folder; one of the same name is overwritten. */
    private Bean saveMyFiler(Call call) {
        String me = me(call);
        String target = ownFolder(me, call.get("filerId"));
        List<Doc> copies = new ArrayList<>();
        for (String id : ids(call.get("relationIds"))) {
            Doc d = docs.get(id);
            if (d == null || !visible(me, d)) {
                throw new Fail(CODE_REFUSED, "文件不存在");
            }
            copies.add(d);
        }
        if (copies.isEmpty()) {
            throw new Fail(CODE_REFUSED, "请选择要保存的文件");
        }
        for (Doc d : copies) {
            put(me, target, d.name, d.size, d.fileToken);
        }
        return new Bean();
    }

    private Bean checkFilerRelationByName(Call call) {
        String me = me(call);
        String filerId = ownFolder(me, call.get("filerId"));
        boolean exists = docNamed(me, filerId, call.need("name"), null) != null;
        return new Bean().child("fileRelation", new Bean().put("result", exists ? -1 : 0));
    }

    private Bean checkFilerRelationByNames(Call call) {
        String me = me(call);
        String filerId = ownFolder(me, call.get("filerId"));
        Bean list = new Bean();
        String raw = call.get("fileRelationList");
        JsonArray items = raw == null || raw.isEmpty() ? new JsonArray() : new JsonParser().parse(raw).getAsJsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            String name = o.has("name") ? o.get("name").getAsString() : "";
            String token = o.has("fileToken") ? o.get("fileToken").getAsString() : "";
            list.child("fileRelation", new Bean().put("name", name).put("fileToken", token)
                    .put("result", docNamed(me, filerId, name, null) != null ? -1 : 0));
        }
        return new Bean().child("fileRelationList", list);
    }

    // ---------------------------------------------------------------- shares

    private Bean createShareFiler(Call call) {
        String me = me(call);
        List<String> users = ids(call.get("userIds"));
        List<String> folderIds = ids(call.get("filerIds"));
        List<String> docIds = ids(call.get("relationIds"));
        if (users.isEmpty()) {
            throw new Fail(CODE_REFUSED, "请选择共享的同事");
        }
        if (folderIds.isEmpty() && docIds.isEmpty()) {
            throw new Fail(CODE_REFUSED, "请选择共享的文件");
        }
        for (String u : users) {
            if (!server.state.users.containsKey(u)) {
                throw new Fail(CODE_REFUSED, "同事不存在");
            }
        }
        for (String id : folderIds) {
            Folder f = folders.get(id);
            if (f == null || !me.equals(f.owner)) {
                throw new Fail(CODE_REFUSED, "文件夹不存在");
            }
        }
        for (String id : docIds) {
            Doc d = docs.get(id);
            if (d == null || !me.equals(d.owner)) {
                throw new Fail(CODE_REFUSED, "文件不存在");
            }
        }
        Date now = new Date();
        for (String u : users) {
            if (u.equals(me)) {
                continue;
            }
            for (String id : folderIds) {
                share(me, u, id, true, now);
            }
            for (String id : docIds) {
                share(me, u, id, false, now);
            }
        }
        return new Bean();
    }

    /** The colleagues that share with me or that I share with, the latest first. */
    private Bean getShareFilerRelation(Call call) {
        String me = me(call);
        List<Share> latest = new ArrayList<>(shares);
        Collections.sort(latest, (a, b) -> b.time.compareTo(a.time));
        Set<String> partners = new LinkedHashSet<>();
        for (Share s : latest) {
            if (s.toUser.equals(me)) {
                partners.add(s.fromUser);
            } else if (s.fromUser.equals(me)) {
                partners.add(s.toUser);
            }
        }
        Bean list = new Bean();
        for (String id : page(new ArrayList<>(partners), call)) {
            State.User u = server.state.users.get(id);
            if (u != null) {
                list.child("user", new Bean().put("userId", u.id).put("userName", u.realName)
                        .put("userPhoto", u.minHead));
            }
        }
        return new Bean().child("userList", list);
    }

    /** The share record of my folder or file: whom I shared it with, the latest first. */
    private Bean getSharedUserList(Call call) {
        String me = me(call);
        String id = call.need("id");
        List<Share> mine = new ArrayList<>();
        for (Share s : shares) {
            if (s.fromUser.equals(me) && s.itemId.equals(id)) {
                mine.add(s);
            }
        }
        Collections.sort(mine, (a, b) -> b.time.compareTo(a.time));
        Bean list = new Bean();
        for (Share s : page(mine, call)) {
            State.User u = server.state.users.get(s.toUser);
            if (u != null) {
                list.child("sharedUser", new Bean().put("userId", u.id).put("userName", u.realName)
                        .put("minUserHead", u.minHead).put("shareTime", s.time.getTime()));
            }
        }
        return new Bean().put("total", mine.size()).child("sharedUserList", list);
    }

    /** What the colleague shares with me (folders and files) and the files I share with the colleague. */
    private Bean getShareFilerRelationByUserId(Call call) {
        String me = me(call);
        String other = call.need("userId");
        State.User them = server.state.users.get(other);
        State.User mine = server.state.users.get(me);
        Bean filerList = new Bean();
        List<Doc> toMe = new ArrayList<>();
        List<Doc> fromMe = new ArrayList<>();
        for (Share s : shares) {
            if (s.fromUser.equals(other) && s.toUser.equals(me)) {
                if (s.folder) {
                    Folder f = folders.get(s.itemId);
                    filerList.child("filer", folderBean(f));
                } else {
                    toMe.add(docs.get(s.itemId));
                }
            } else if (s.fromUser.equals(me) && s.toUser.equals(other) && !s.folder) {
                fromMe.add(docs.get(s.itemId));
            }
        }
        Bean received = new Bean();
        for (Doc d : page(toMe, call)) {
            received.child("fileRelation", sharedDocBean(d, them));
        }
        Bean sent = new Bean();
        for (Doc d : page(fromMe, call)) {
            sent.child("fileRelation", sharedDocBean(d, mine));
        }
        return new Bean().child("shareList", new Bean().child("filerList", filerList)
                .child("fileRelationList", received).child("myShareList", sent));
    }

    /** The contents of a folder shared with me (or of one below it). */
    private Bean getFilerAndRelationByFilerId(Call call) {
        String me = me(call);
        Folder f = folders.get(call.need("filerId"));
        if (f == null || !(me.equals(f.owner) || sharedWith(me, f.id, true))) {
            throw new Fail(CODE_REFUSED, "文件夹不存在");
        }
        Bean list = listing(new Bean(), "Filer", "FilerRelation", me, f.owner, f.id, call);
        return new Bean().child("list", list);
    }

    // ---------------------------------------------------------------- public library, one file, categories

    private Bean getPubFilerRelation(Call call) {
        String me = me(call);
        String filerId = call.get("filerId") == null ? "" : call.get("filerId");
        if (!filerId.isEmpty() && (folders.get(filerId) == null || !PUBLIC.equals(folders.get(filerId).owner))) {
            throw new Fail(CODE_REFUSED, "文件夹不存在");
        }
        return listing(new Bean(), "Filer", "FilerRelation", me, PUBLIC, filerId, call);
    }

    private Bean getFilerRelationById(Call call) {
        String me = me(call);
        Doc d = docs.get(call.need("id"));
        if (d == null || !visible(me, d)) {
            throw new Fail(CODE_REFUSED, "文件不存在");
        }
        return new Bean().child("FilerRelation", docBean(d, me));
    }

    /**
     * Files of one library (fileType: "1" mine, "2" shared with me, "3" public) of one kind (fileSort: "" all,
     * the latest first; "1" documents, "2" pictures, "3" audio and video, "0" the rest).
     */
    private Bean getFileRelationBySort(Call call) {
        String me = me(call);
        String library = call.get("fileType") == null ? "1" : call.get("fileType");
        String kind = call.get("fileSort") == null ? "" : call.get("fileSort");
        List<Doc> found = new ArrayList<>();
        for (Doc d : docs.values()) {
            boolean inLibrary = "3".equals(library) ? PUBLIC.equals(d.owner)
                    : "2".equals(library) ? !me.equals(d.owner) && !PUBLIC.equals(d.owner) && visible(me, d)
                    : me.equals(d.owner);
            if (inLibrary && (kind.isEmpty() || kind.equals(kind(d.name)))) {
                found.add(d);
            }
        }
        Collections.sort(found, (a, b) -> b.createTime.compareTo(a.createTime));
        Bean list = new Bean();
        for (Doc d : page(found, call)) {
            list.child("FilerRelation", docBean(d, me));
        }
        return new Bean().child("fileRelationList", list);
    }

    // ---------------------------------------------------------------- helpers

    private String me(Call call) {
        return server.state.user(call).id;
    }

    /** A folder id of mine ("" my top level), or the call fails. */
    private String ownFolder(String me, String id) {
        if (id == null || id.isEmpty()) {
            return "";
        }
        Folder f = folders.get(id);
        if (f == null || !me.equals(f.owner)) {
            throw new Fail(CODE_REFUSED, "文件夹不存在");
        }
        return id;
    }

    /** The folders, then the files, of the owner's folder; one page of them as start/offset ask. */
    private Bean listing(Bean body, String folderTag, String docTag, String viewer, String owner, String parentId,
                         Call call) {
        List<Object> items = new ArrayList<>();
        for (Folder f : folders.values()) {
            if (owner.equals(f.owner) && parentId.equals(f.parentId)) {
                items.add(f);
            }
        }
        for (Doc d : docs.values()) {
            if (owner.equals(d.owner) && parentId.equals(d.parentId)) {
                items.add(d);
            }
        }
        Bean filerList = new Bean();
        Bean fileList = new Bean();
        for (Object o : page(items, call)) {
            if (o instanceof Folder) {
                filerList.child(folderTag, folderBean((Folder) o));
            } else {
                fileList.child(docTag, docBean((Doc) o, viewer));
            }
        }
        return body.child("filerList", filerList).child("fileRelationList", fileList);
    }

    static <T> List<T> page(List<T> all, Call call) {
        int start = Math.max(0, call.getInt("start", 0));
        int size = call.getInt("offset", all.size());
        if (start >= all.size() || size <= 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + size)));
    }

    private static Bean folderBean(Folder f) {
        return new Bean().put("id", f.id).put("name", f.name).put("type", PUBLIC.equals(f.owner) ? "3" : "1")
                .put("parentId", f.parentId).put("createTime", f.createTime);
    }

    /** A file as the viewer sees it; fileType "1" my own, "2" shared with me, "3" public. */
    Bean docBean(Doc d, String viewer) {
        String type = viewer.equals(d.owner) ? "1" : PUBLIC.equals(d.owner) ? "3" : "2";
        return new Bean().put("id", d.id).put("name", d.name).put("size", String.valueOf(d.size))
                .put("fileType", type).put("parentId", d.parentId).put("fileToken", d.fileToken)
                .put("createTime", d.createTime);
    }

    private static Bean sharedDocBean(Doc d, State.User by) {
        return new Bean().put("id", d.id).put("name", d.name).put("size", String.valueOf(d.size))
                .put("fileToken", d.fileToken).put("createTime", d.createTime)
                .put("userId", by == null ? null : by.id).put("userName", by == null ? null : by.realName)
                .put("userPhoto", by == null ? null : by.minHead);
    }

    /** Puts a file into my folder; a file of the same name there gets the new contents. */
    private Doc put(String me, String parentId, String name, long size, String token) {
        Doc d = docNamed(me, parentId, name, null);
        if (d == null) {
            d = new Doc("R" + (nextId++), name, size, token, parentId, me, new Date());
            docs.put(d.id, d);
        } else {
            d.size = size;
            d.fileToken = token;
            d.createTime = new Date();
        }
        return d;
    }

    private Folder folderNamed(String owner, String parentId, String name, String except) {
        for (Folder f : folders.values()) {
            if (owner.equals(f.owner) && parentId.equals(f.parentId) && name.equals(f.name) && !f.id.equals(except)) {
                return f;
            }
        }
        return null;
    }

    private Doc docNamed(String owner, String parentId, String name, String except) {
        for (Doc d : docs.values()) {
            if (owner.equals(d.owner) && parentId.equals(d.parentId) && name.equals(d.name) && !d.id.equals(except)) {
                return d;
            }
        }
        return null;
    }

    /** Whether folder id lies somewhere below the folder ancestor. */
    private boolean isBelow(String id, String ancestor) {
        Folder f = folders.get(id);
        while (f != null && !f.parentId.isEmpty()) {
            if (f.parentId.equals(ancestor)) {
                return true;
            }
            f = folders.get(f.parentId);
        }
        return false;
    }

    boolean visible(String me, Doc d) {
        return me.equals(d.owner) || PUBLIC.equals(d.owner) || sharedWith(me, d.id, false)
                || sharedWith(me, d.parentId, true);
    }

    /** Whether the item, or a folder above it, is shared with the user. */
    private boolean sharedWith(String user, String itemId, boolean folder) {
        for (Share s : shares) {
            if (s.toUser.equals(user) && s.itemId.equals(itemId) && s.folder == folder) {
                return true;
            }
        }
        Folder parent = folder ? folders.get(itemId) : null;
        return parent != null && !parent.parentId.isEmpty() && sharedWith(user, parent.parentId, true);
    }

    private void share(String from, String to, String itemId, boolean folder, Date time) {
        for (Share s : shares) {
            if (s.fromUser.equals(from) && s.toUser.equals(to) && s.itemId.equals(itemId)) {
                return;
            }
        }
        shares.add(new Share(from, to, itemId, folder, time));
    }

    private void deleteFolder(String id) {
        for (Folder f : new ArrayList<>(folders.values())) {
            if (id.equals(f.parentId)) {
                deleteFolder(f.id);
            }
        }
        for (Doc d : new ArrayList<>(docs.values())) {
            if (id.equals(d.parentId)) {
                deleteDoc(d.id);
            }
        }
        folders.remove(id);
        shares.removeIf(s -> s.itemId.equals(id));
    }

    private void deleteDoc(String id) {
        docs.remove(id);
        shares.removeIf(s -> s.itemId.equals(id));
    }

    /** "1" a document, "2" a picture, "3" audio or video, "0" anything else. */
    private static String kind(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        return DOCUMENT.contains(ext) ? "1" : IMAGE.contains(ext) ? "2" : MEDIA.contains(ext) ? "3" : "0";
    }

    /** The ids of a JSON array parameter ("[\"F1\",\"R2\"]"); none when absent or empty. */
    private static List<String> ids(String json) {
        List<String> out = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return out;
        }
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            out.add(e.getAsString());
        }
        return out;
    }

    // ---------------------------------------------------------------- for tests

    /** My folder (or file) of that name anywhere, or null. */
    /** Read under the server's lock, as the calls write: a test reads while the app's calls come in. */
    public Folder folderOf(String owner, String name) {
        synchronized (server.state) {
            for (Folder f : folders.values()) {
                if (owner.equals(f.owner) && name.equals(f.name)) {
                    return f;
                }
            }
            return null;
        }
    }

    public Doc docOf(String owner, String name) {
        synchronized (server.state) {
            for (Doc d : docs.values()) {
                if (owner.equals(d.owner) && name.equals(d.name)) {
                    return d;
                }
            }
            return null;
        }
    }
}
