/*
 * Keeps an in-memory app store and answers the calls registered to it. The constructor seeds two
 * categories, five apps, one comment, two plug-ins and a client release, building each package and
 * icon in memory as a zip or PNG and storing it in server.files. The App, Version and Plugin
 * records keep the resulting file tokens, and replies turn those tokens into download addresses.
 * handle sends IReg calls to subscribe or unsubscribe, sends IPortalApiService getPortal calls
 * that carry a platformType to the client release, and dispatches IAppApiService calls by method
 * name, returning null for anything else.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app market's server calls: the store (IAppApiService: findAppCategoryList, findAppList, getApp,
 * findAppCommentList, addAppComment, findAppLightPluginList, checkAppVersionList), the light-app registrations of each device
 * (IReg.subscribe, unsubscribe; topic = app key) and the client's version check (IPortalApiService.getPortal asked
 * with a platformType; the other getPortal calls are the portal look of AccountServices). The packages (light-app
 * zips with main.xml and src/index.html, a web app's main.xml, an apk, a plug-in zip, the new client apk, icons) are
 * put into the FileCentre when the server starts or resets.
 */
public final class MarketServices implements Service {

    /** An app category of the store. */
    public static final class Category {
        public final String id;
        public final String name;
        public final String showMode;
        public final int order;

        Category(String id, String name, String showMode, int order) {
            this.id = id;
            this.name = name;
            this.showMode = showMode;
            this.order = order;
        }
    }

    /** One published version of an app, with its package in the file centre. */
    public static final class Version {
        public final String id;
        public final String number;
        public final String desc;
        public final String fileToken;
        public final long fileSize;
        public final Date created;

        Version(String id, String number, String desc, String fileToken, long fileSize) {
            this.id = id;
            this.number = number;
            this.desc = desc;
            this.fileToken = fileToken;
            this.fileSize = fileSize;
            this.created = new Date();
        }
    }

    /** An app of the store: native (appType 1), or light (appType 3; technologyType 1 zip, 2 web page). */
    public static final class App {
        public final String key;
        public final String name;
        public final String categoryId;
        public final String appType;
        public final String technologyType;
        public final String desc;
        public final String developer;
        /** 1: every user must have it (shown on the home screen and installed there). */
        public int enforce;
        public boolean recommend;
        public int downloadCount;
        /** A web light app's address and the file token of its main.xml. */
        public String webUrl;
        public String mainXmlToken;
        /** A light app's minSdkVersion in its main.xml (above 8 the app refuses it). */
        String minSdk = "1";
        String logoToken;
        /** The file token of its preview image; null: published without one. */
        public String previewToken;
        public final List<Version> versions = new ArrayList<>();

        App(String key, String name, String categoryId, String appType, String technologyType, String desc,
            String developer) {
            this.key = key;
            this.name = name;
            this.categoryId = categoryId;
            this.appType = appType;
            this.technologyType = technologyType;
            this.desc = desc;
            this.developer = developer;
        }

        public Version current() {
            return versions.get(versions.size() - 1);
        }
    }

    /** A user's comment on an app. */
    public static final class Comment {
        public final String appKey;
        public final String appVersionId;
        public final String user;
        public final String userId;
        public final int type;
        public final String content;
        public final int level;
        public final Date created = new Date();

        Comment(String appKey, String appVersionId, String user, String userId, int type, String content, int level) {
            this.appKey = appKey;
            this.appVersionId = appVersionId;
            this.user = user;
            this.userId = userId;
            this.type = type;
            this.content = content;
            this.level = level;
        }
    }

    /** A light-app plug-in package (a zip with bridge_pom.json, or an apk) the plug-in manager offers. */
    public static final class Plugin {
        public final String id;
        public final String key;
        public final String name;
        public final String version;
        public final String desc;
        public final String fileToken;

        Plugin(String id, String key, String name, String version, String desc, String fileToken) {
            this.id = id;
            this.key = key;
            this.name = name;
            this.version = version;
            this.desc = desc;
            this.fileToken = fileToken;
        }
    }

    private final StubServer server;
    public final Map<String, Category> categories = new LinkedHashMap<>();
    public final Map<String, App> apps = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Plugin> plugins = new ArrayList<>();
    /** App keys (topics) each device subscribed to, by device id. */
    public final Map<String, Set<String>> subscriptions = new LinkedHashMap<>();
    /** The newest client: version name, file token of its apk, what it brings, whether it must be installed. */
    public String clientVersion;
    public String clientToken;
    public String clientUpdateInfo;
    public int clientEnforce;
    /** The installed apps' version checks answered (the main screen's last start-up call). */
    public volatile int versionChecks;
    private int versionSeq;

    private MarketServices(StubServer server) {
        this.server = server;
        category("C01", "办公", "1", 1);
        category("C02", "工具", "1", 2);

        App notice = lightApp("com.alritro.notice", "公告", "C01", "企业公告的发布与查阅", "1");
        notice.enforce = 1;
        notice.recommend = true;
        notice.downloadCount = 128;
        App meeting = lightApp("com.alritro.meeting", "会议室预订", "C01", "查看会议室空闲并预订", "1");
        meeting.recommend = true;
        meeting.downloadCount = 57;
        App patrol = lightApp("com.alritro.patrol", "设备巡检", "C02", "扫码巡检设备（需新版平台）", "12");
        patrol.downloadCount = 3;

        App weather = add(new App("com.alritro.weather", "天气", "C02", "3", "2", "各地天气预报", "阿尔特罗信息部"));
        weather.webUrl = "http://127.0.0.1:" + StubServer.PORT + "/filecentre/file?handler=download&token="
                + server.files.put("weather.html", page("天气", "今日晴"));
        weather.mainXmlToken = server.files.put("main.xml", mainXml(weather.key, weather.name, "1.0", "1", 1));
        weather.versions.add(new Version(nextVersionId(), "1.0", "首个版本", weather.mainXmlToken, 0));
        weather.downloadCount = 12;

        App expense = add(new App("com.alritro.expense", "报销", "C02", "1", null, "费用报销申请与审批",
                "阿尔特罗财务部"));
        expense.enforce = 1;
        publish(expense, "2.3.0", "报销单支持附件");
        expense.downloadCount = 86;

        comments.add(new Comment("com.alritro.notice", notice.current().id, "李四", "U1002", 1, "发布通知很方便", 5));

        plugins.add(new Plugin("P01", "com.alritro.plugin.scan", "扫码插件", "1.0", "为轻应用提供扫码",
                server.files.put("scan-plugin.zip", pluginZip("com.alritro.plugin.scan", "扫码插件"))));
        plugins.add(new Plugin("P02", "com.alritro.plugin.sign", "签名插件", "1.2", "为轻应用提供手写签名",
                server.files.put("com.alritro.plugin.sign.apk", apk("com.alritro.plugin.sign", "1.2"))));

        releaseClient("1.1.0", "<p>1.1.0：新增应用市场评论</p>", 0);
    }

    static void register(StubServer s) {
        MarketServices market = new MarketServices(s);
        s.register("IAppApiService", market);
        s.register("IReg", market);
        s.register("IPortalApiService", market);
    }

    @Override
    public Bean handle(Call call) {
        if (call.iface.endsWith("IReg")) {
            return reg(call);
        }
        if (call.iface.endsWith("IPortalApiService")) {
            return "getPortal".equals(call.method) && call.get("platformType") != null ? clientVersion(call) : null;
        }
        switch (call.method) {
            case "findAppCategoryList":
                return findAppCategoryList(call);
            case "findAppList":
            case "getApp":
                return findAppList(call);
            case "findAppCommentList":
                return findAppCommentList(call);
            case "addAppComment":
                return addAppComment(call);
            case "findAppLightPluginList":
                return findAppLightPluginList(call);
            case "checkAppVersionList":
                return checkAppVersionList(call);
            default:
                return null;
        }
    }

    // ---------------- the market's administration (what the platform's console would do) ----------------

    /** Publishes a new version of the app; a light zip app gets a package with that version's main.xml. */
    public synchronized Version publish(App app, String number, String desc) {
        String token;
        long size;
        if ("3".equals(app.appType)) {
            byte[] zip = lightZip(app.key, app.name, number, app.minSdk);
            token = server.files.put(app.key + ".zip", zip);
            size = zip.length;
        } else {
            byte[] apk = apk(app.key, number);
            token = server.files.put(app.key + ".apk", apk);
            size = apk.length;
        }
        Version v = new Version(nextVersionId(), number, desc, token, size);
        app.versions.add(v);
        return v;
    }

    public synchronized Version publish(String appKey, String number, String desc) {
        return publish(apps.get(appKey), number, desc);
    }

    /** Releases a new client version: its apk goes into the file centre. */
    public synchronized void releaseClient(String version, String updateInfo, int enforce) {
        clientVersion = version;
        clientUpdateInfo = updateInfo;
        clientEnforce = enforce;
        clientToken = server.files.put("rmad-" + version + ".apk", apk("com.alritro.rmad", version));
    }

    public synchronized boolean subscribed(String deviceId, String appKey) {
        Set<String> topics = subscriptions.get(deviceId);
        return topics != null && topics.contains(appKey);
    }

    // ---------------- IAppApiService ----------------

    private Bean findAppCategoryList(Call call) {
        server.state.user(call);
        Bean list = new Bean();
        for (Category c : categories.values()) {
            list.child("AppCategory", new Bean().put("categoryId", c.id).put("categoryName", c.name)
                    .put("showMode", c.showMode).put("order", c.order));
        }
        return new Bean().child("List", list);
    }

    /** The store's apps matching the paramMap (category, recommended, mandatory, key, name part), one page. */
    private Bean findAppList(Call call) {
        server.state.user(call);
        JsonObject filter = paramMap(call);
        String categoryId = text(filter, "appCategory.id");
        String recommend = text(filter, "isRecommand");
        String enforce = text(filter, "isEnforce");
        String key = text(filter, "appKey");
        String name = text(filter, "LI_appName");
        List<App> hits = new ArrayList<>();
        for (App a : apps.values()) {
            if ((categoryId == null || categoryId.equals(a.categoryId))
                    && (recommend == null || flag(recommend) == a.recommend)
                    && (enforce == null || flag(enforce) == (a.enforce == 1))
                    && (key == null || key.equals(a.key))
                    && (name == null || a.name.contains(name))) {
                hits.add(a);
            }
        }
        int offset = Math.max(0, call.getInt("offset", 0));
        long end = Math.min(hits.size(), (long) offset + call.getInt("maxLength", 10));
        Bean list = new Bean();
        if (categoryId != null && categories.containsKey(categoryId)) {
            list.put("showMode", categories.get(categoryId).showMode);
        }
        for (int i = offset; i < end; i++) {
            list.child("App", app(hits.get(i)));
        }
        return new Bean().child("List", list);
    }

    /** The current version of each asked app the store holds ("array": {"Array": [{appKey, versionNumber}]}). */
    private Bean checkAppVersionList(Call call) {
        server.state.user(call);
        versionChecks++;
        Bean list = new Bean();
        String raw = call.get("array");
        JsonElement asked = raw == null || raw.isEmpty() ? null : new JsonParser().parse(raw).getAsJsonObject().get("Array");
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement e : asked.getAsJsonArray()) {
                App a = apps.get(text(e.getAsJsonObject(), "appKey"));
                if (a != null) {
                    list.child("AppVersion", app(a));
                }
            }
        }
        return new Bean().child("List", list);
    }

    private Bean app(App a) {
        Version v = a.current();
        Category c = categories.get(a.categoryId);
        String preview = a.previewToken == null ? null : AccountServices.download(a.previewToken);
        Bean b = new Bean().put("appKey", a.key).put("appName", a.name).put("appType", a.appType)
                .put("technologyType", a.technologyType).put("categoryName", c.name).put("showMode", c.showMode)
                .put("appDesc", a.desc).put("appCreateUserName", a.developer).put("isEnforce", a.enforce)
                .put("downloadCount", a.downloadCount).put("score", score(a.key))
                .put("versionNumber", v.number).put("appVersionId", v.id).put("versionDesc", v.desc)
                .put("versionCreateTime", v.created).put("updateTime", v.created).put("versionSystem", "Android 4.0+")
                .put("downloadFileSize", v.fileSize)
                .put("logoAppFile", AccountServices.download(a.logoToken))
                .put("previewAppVersionFile", new String[]{preview == null ? "" : preview})
                .put("homePreviewAppFile", preview).put("recommandAppFile", preview).put("appTagWord", a.desc);
        if ("2".equals(a.technologyType)) {
            b.put("appUrl", a.webUrl).put("mainXml", AccountServices.download(a.mainXmlToken));
        } else {
            b.put("downloadAppVersionFile", AccountServices.download(v.fileToken));
        }
        return b;
    }

    /** The average comment level, one decimal ("0" without comments). */
    private String score(String appKey) {
        int sum = 0;
        int n = 0;
        for (Comment c : comments) {
            if (c.appKey.equals(appKey)) {
                sum += c.level;
                n++;
            }
        }
        return n == 0 ? "0" : String.valueOf(Math.round(sum * 10.0 / n) / 10.0);
    }

    private Bean findAppCommentList(Call call) {
        server.state.user(call);
        String key = text(paramMap(call), "app.appKey");
        if (key == null || !apps.containsKey(key)) {
            throw new Fail(1, "应用不存在");
        }
        String version = text(paramMap(call), "appVersionId");
        Bean list = new Bean();
        int[] counts = new int[6];
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment c = comments.get(i);
            if (c.appKey.equals(key) && (version == null || version.equals(c.appVersionId))) {
                list.child("AppComment", new Bean().put("appKey", c.appKey).put("appVersionId", c.appVersionId)
                        .put("commentUser", c.user).put("commentUserId", c.userId).put("commentType", c.type)
                        .put("commentContent", c.content).put("commentLevel", c.level).put("createTime", c.created));
                counts[c.level]++;
            }
        }
        Bean levels = new Bean();
        for (int level = 5; level >= 1; level--) {
            levels.child("commentLevel", new Bean().put("level", String.valueOf(level)).put("count", counts[level]));
        }
        return new Bean().child("List", list).child("commentLevelList", levels);
    }

    private Bean addAppComment(Call call) {
        State.User user = server.state.user(call);
        App app = apps.get(call.need("appKey"));
        if (app == null) {
            throw new Fail(1, "应用不存在");
        }
        String content = call.get("commentContent");
        int level = call.getInt("commentLevel", 0);
        if (content == null || content.trim().isEmpty() || level < 1 || level > 5) {
            throw new Fail(1, "评论内容或评分无效");
        }
        String name = call.get("commentUser");
        comments.add(new Comment(app.key, call.get("appVersionId"),
                name == null || name.isEmpty() ? user.realName : name, user.id,
                call.getInt("commentType", 1), content, level));
        return new Bean().put("value", "true");
    }

    private Bean findAppLightPluginList(Call call) {
        server.state.user(call);
        int offset = Math.max(0, call.getInt("offset", 0));
        long end = Math.min(plugins.size(), (long) offset + call.getInt("maxLength", 10));
        Bean list = new Bean();
        for (int i = offset; i < end; i++) {
            Plugin p = plugins.get(i);
            list.child("AppLightPlugin", new Bean().put("appLightPluginId", p.id).put("pluginKey", p.key)
                    .put("pluginName", p.name).put("pluginVersion", p.version).put("pluginDesc", p.desc)
                    .put("android", AccountServices.download(p.fileToken)));
        }
        return new Bean().child("List", list);
    }

    // ---------------- IReg: light-app registration of a device ----------------

    private Bean reg(Call call) {
        if (!"subscribe".equals(call.method) && !"unsubscribe".equals(call.method)) {
            return null;
        }
        String topic = call.need("topic");
        String deviceId = device(call);
        if ("subscribe".equals(call.method)) {
            server.state.user(call);
            if (!apps.containsKey(topic)) {
                throw new Fail(1, "应用不存在");
            }
            Set<String> topics = subscriptions.get(deviceId);
            if (topics == null) {
                topics = new LinkedHashSet<>();
                subscriptions.put(deviceId, topics);
            }
            topics.add(topic);
        } else if (subscriptions.containsKey(deviceId)) {
            subscriptions.get(deviceId).remove(topic);
        }
        return new Bean().put("topic", topic);
    }

    /** The registered device of the call: by the head's device id, else by the appToken header. */
    private String device(Call call) {
        if (call.deviceId != null && server.state.devices.containsKey(call.deviceId)) {
            return call.deviceId;
        }
        for (State.Device d : server.state.devices.values()) {
            if (d.appToken != null && d.appToken.equals(call.appToken)) {
                return d.id;
            }
        }
        throw new Fail(AccountServices.CODE_REG_VERIFY_FAIL, "设备未注册");
    }

    // ---------------- IPortalApiService: the client's newest version ----------------

    private Bean clientVersion(Call call) {
        server.state.user(call);
        State.Tenant t = server.state.tenants.get(call.need("tenantId"));
        if (t == null) {
            throw new Fail(AccountServices.CODE_TENANT_NOT_FOUND, "企业不存在");
        }
        return new Bean().child("Portal", new Bean().put("portalName", t.name)
                .put("portalDesc", "<p>" + t.name + "移动办公平台</p>").put("isHidden", 0).put("isEdit", 0)
                .put("androidVersion", clientVersion).put("android", AccountServices.download(clientToken))
                .put("updateInfo", clientUpdateInfo).put("versionInfo", clientUpdateInfo)
                .put("isEnforce", clientEnforce));
    }

    // ---------------- data and packages ----------------

    private void category(String id, String name, String showMode, int order) {
        categories.put(id, new Category(id, name, showMode, order));
    }

    private App add(App a) {
        a.logoToken = server.files.put(a.key + ".png", png(a.key.hashCode()));
        a.previewToken = server.files.put(a.key + "-preview.png", png(~a.key.hashCode()));
        apps.put(a.key, a);
        return a;
    }

    private App lightApp(String key, String name, String categoryId, String desc, String minSdk) {
        App a = add(new App(key, name, categoryId, "3", "1", desc, "阿尔特罗信息部"));
        a.minSdk = minSdk;
        publish(a, "1.0", "首个版本");
        return a;
    }

    private String nextVersionId() {
        return "V" + (++versionSeq);
    }

    private static JsonObject paramMap(Call call) {
        String raw = call.get("paramMap");
        if (raw == null || raw.isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = new JsonParser().parse(raw);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean flag(String v) {
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    /** A light app's main.xml as PullAppMainXmlParser and NSMeapRMADEAppManager.isLightApp read it. */
    static byte[] mainXml(String key, String name, String version, String minSdk, int versionCode) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<mainAPP id=\"" + key + "\" versionCode=\"" + versionCode + "\" versionName=\"" + version + "\">\n"
                + "  <uses-sdk minSdkVersion=\"" + minSdk + "\" targetSdkVersion=\"8\"/>\n"
                + "  <application name=\"" + name + "\" icon=\"icon.png\" theme=\"title\"/>\n"
                + "  <main name=\"index.html\"/>\n"
                + "  <use-permission name=\"LIGHT_USER_BASE\"/>\n"
                + "  <use-permission name=\"LIGHT_USER_NETWORK\"/>\n"
                + "</mainAPP>\n";
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] page(String title, String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A light app's package: main.xml and its entry page src/index.html. */
    private static byte[] lightZip(String key, String name, String version, String minSdk) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("main.xml", mainXml(key, name, version, minSdk, version.hashCode() & 0xffff));
        entries.put("src/index.html", page(name, name + " " + version));
        return zip(entries);
    }

    /** A plug-in package: bridge_pom.json naming the plug-in's apk, and the apk. */
    private static byte[] pluginZip(String key, String name) {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("bridge_pom.json", ("{\"center\":\"" + key + "\",\"version\":\"1\",\"pom\":[{\"pluginID\":\""
                + key + "\",\"pluginName\":\"" + name + "\",\"apk\":\"" + key + ".apk\",\"className\":\"" + key
                + ".PluginActivity\"}]}").getBytes(StandardCharsets.UTF_8));
        entries.put(key + ".apk", apk(key, "1.0"));
        return zip(entries);
    }

    /** An installable package's stand-in: a zip with the package name and version in its manifest entry. */
    private static byte[] apk(String packageName, String version) {
        // Android installs only signed packages whose AndroidManifest.xml is in binary form and
        // whose classes.dex is complete; this package has a text manifest, a short classes.dex and
        // no signature, so a device would refuse to install it.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("AndroidManifest.xml", ("<manifest package=\"" + packageName + "\" versionName=\"" + version
                + "\"/>").getBytes(StandardCharsets.UTF_8));
        entries.put("classes.dex", new byte[]{'d', 'e', 'x', '\n', '0', '3', '5', 0});
        return zip(entries);
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A one-colour 8x8 PNG (icons and screenshots). */
    private static byte[] png(int rgb) {
        byte[] raw = new byte[8 * (1 + 8 * 3)];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                int i = y * 25 + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[1024];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write('\r');
        out.write('\n');
        out.write(0x1a);
        out.write('\n');
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
