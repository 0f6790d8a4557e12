package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform library's own server calls: the pending instructions of each device
 * (GET ?handler=sync, answered with its "ins" list and then emptied), the liveness check
 * (?handler=echo, status 201), the manager's versions, user permissions and app logs (IManager) and
 * the usage statistics (IStatistics).
 */
public final class MeapServices implements Service {

    private final StubServer server;
    /** Instructions waiting for each device, by device id. */
    private final Map<String, List<Bean>> pending = new LinkedHashMap<>();
    /** Newest releases by kind ("1" the app, "0" the web resources). */
    private final Map<String, Release> releases = new LinkedHashMap<>();
    /** Roles of each user (login name, as the app asks for them, to role name to its elements and their operations). */
    private final Map<String, Map<String, Map<String, List<String>>>> roles = new LinkedHashMap<>();
    /** The captcha last shown to each device, by device id, and its session id. */
    public final Map<String, String> captchas = new LinkedHashMap<>();
    private final Map<String, String> captchaSessions = new LinkedHashMap<>();
    private final java.util.Random random = new java.util.Random();
    /** App logs received (insertAppLog): their parameters. */
    public final List<Map<String, String>> appLogs = new ArrayList<>();
    /** Statistics received: the method (collectLaunch, collectOperation), the values and the nested records' JSON. */
    public final List<Map<String, String>> statistics = new ArrayList<>();

    /** A release: version, whether it is enforced, its prompt and description, its file's token. */
    public static final class Release {
        public final String version;
        public final boolean enforce;
        public final String prompt;
        public final String description;
        public final String fileToken;

        Release(String version, boolean enforce, String prompt, String description, String fileToken) {
            this.version = version;
            this.enforce = enforce;
            this.prompt = prompt;
            this.description = description;
            this.fileToken = fileToken;
        }
    }

    MeapServices(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        MeapServices m = new MeapServices(s);
        s.handler("sync", m::sync);
        s.handler("echo", ex -> StubServer.send(ex, 201, "text/plain", "ok".getBytes(StandardCharsets.UTF_8)));
        s.register("IManager", m);
        s.register("ICaptcha", m);
        s.register("ILogin", m);
        s.register("IStatistics", m);
    }

    /** Queues an instruction for the device: its command code, message id and parameter URL. */
    public void instruct(String deviceId, String code, String messageId, String paramUrl) {
        synchronized (server.state) {
            List<Bean> list = pending.get(deviceId);
            if (list == null) {
                list = new ArrayList<>();
                pending.put(deviceId, list);
            }
            list.add(new Bean().put("code", code).put("messageId", messageId).put("paramUrl", paramUrl));
        }
    }

    /** Publishes a release of the app ("1") or of its web resources ("0"), its file kept in the file centre. */
    public Release release(String kind, String version, boolean enforce, String prompt, String description,
                           String fileName, byte[] file) {
        synchronized (server.state) {
            Release r = new Release(version, enforce, prompt, description, server.files.put(fileName, file));
            releases.put(kind, r);
            return r;
        }
    }

    /** Grants the user (by login name) a role with an element and the element's operations. */
    public void grant(String loginName, String role, String element, String... operations) {
        synchronized (server.state) {
            roles.computeIfAbsent(loginName, k -> new LinkedHashMap<>()).computeIfAbsent(role, k -> new LinkedHashMap<>())
                    .put(element, java.util.Arrays.asList(operations));
        }
    }

    private void sync(HttpExchange ex) throws IOException {
        StubServer.body(ex);
        String appToken = StubServer.query(ex.getRequestURI().getRawQuery()).get("appToken");
        String reply;
        synchronized (server.state) {
            State.Device device = null;
            for (State.Device d : server.state.devices.values()) {
                if (d.appToken != null && d.appToken.equals(appToken)) {
                    device = d;
                }
            }
            if (device == null) {
                reply = Bean.reply(108, Bean.error("应用令牌无效"));
            } else {
                Bean body = new Bean();
                List<Bean> list = pending.remove(device.id);
                for (Bean ins : list == null ? new ArrayList<Bean>() : list) {
                    body.child("ins", ins);
                }
                reply = Bean.reply(0, body);
            }
        }
        StubServer.send(ex, 200, "application/dataBean", reply.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Bean handle(Call c) {
        if (c.iface.endsWith("IStatistics")) {
            if (!"collectLaunch".equals(c.method) && !"collectOperation".equals(c.method)) {
                return null;
            }
            Map<String, String> record = new LinkedHashMap<>(c.params);
            record.put("method", c.method);
            record.put("records", c.children.toString());
            statistics.add(record);
            return new Bean().put("result", "1");
        }
        if (c.iface.endsWith("ICaptcha")) {
            return "get".equals(c.method) ? captcha(c) : "check".equals(c.method) ? checkCaptcha(c) : null;
        }
        if (c.iface.endsWith("ILogin")) {
            return "loginCaptchaCheck".equals(c.method) ? loginCaptchaCheck(c) : null;
        }
        switch (c.method) {
            case "getAppVersion":
                return appVersion(c);
            case "getUserAuth":
                return userAuth(c.need("userId"));
            case "insertAppLog":
                c.need("logCode");
                appLogs.add(new LinkedHashMap<>(c.params));
                return new Bean().put("result", "1");
            case "staticAppLog":
                return logStatistics(c.get("logCode"), c.get("logLevel"));
            default:
                return null;
        }
    }

    /** Device of the call: by the head's device id, else by the app token. */
    private State.Device device(Call c) {
        State.Device d = c.deviceId == null ? null : server.state.devices.get(c.deviceId);
        for (State.Device o : server.state.devices.values()) {
            if (d == null && c.appToken != null && c.appToken.equals(o.appToken)) {
                d = o;
            }
        }
        if (d == null) {
            throw new Fail(AccountServices.CODE_REG_VERIFY_FAIL, "设备未注册");
        }
        return d;
    }

    /** A new four-digit captcha for the device, drawn into a PNG, with its session id. */
    private Bean captcha(Call c) {
        State.Device d = device(c);
        String code = String.format("%04d", random.nextInt(10000));
        String session = java.util.UUID.randomUUID().toString();
        captchas.put(d.id, code);
        captchaSessions.put(d.id, session);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(80, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(java.awt.Color.BLACK);
        g.drawString(code, 20, 20);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Bean().putFile("captcha", "captcha.png", "png", out.toByteArray()).put("sessionId", session);
    }

    /** Whether the code typed matches the device's captcha (of that session when one is given); a code counts once. */
    private boolean captchaMatches(State.Device d, String typed, String session) {
        String code = captchas.get(d.id);
        boolean ok = code != null && code.equalsIgnoreCase(typed)
                && (session == null || session.equals(captchaSessions.get(d.id)));
        if (ok) {
            captchas.remove(d.id);
        }
        return ok;
    }

    private Bean checkCaptcha(Call c) {
        if (!captchaMatches(device(c), c.need("captcha"), c.get("sessionId"))) {
            throw new Fail(120, "验证码错误");
        }
        return new Bean().put("result", "1");
    }

    /** Signs a user in with name, password and the device's captcha. */
    private Bean loginCaptchaCheck(Call c) {
        State.Device d = device(c);
        if (!captchaMatches(d, c.need("captcha"), null)) {
            throw new Fail(120, "验证码错误");
        }
        State.User u = server.state.userByLogin(c.need("username"));
        if (u == null || !u.passwordMd5.equals(State.md5(c.need("password")))) {
            throw new Fail(AccountServices.CODE_WRONG_PASSWORD, "用户名或密码错误");
        }
        return new Bean().put("userId", u.id).put("userName", u.loginName).put("realName", u.realName);
    }

    /** The newest release of the kind asked for when it is newer than the caller's version; else no token. */
    private Bean appVersion(Call c) {
        Release r = releases.get(c.need("version"));
        Bean b = new Bean();
        if (r == null || compare(r.version, c.get("versionNumber")) <= 0) {
            return b.put("versionNumber", c.get("versionNumber"));
        }
        String url = "http://127.0.0.1:" + StubServer.PORT + "/filecentre/file?handler=download&token=" + r.fileToken;
        return b.put("versionNumber", r.version).put("enforce", r.enforce ? "1" : "0").put("versionToken", r.fileToken)
                .put("appUrl", url).put("versionUrl", url).put("promptInfo", r.prompt).put("versionDesc", r.description);
    }

    /** Compares dotted version numbers; a missing or non-numeric part counts as 0. */
    static int compare(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(i < x.length ? x[i] : "0"), num(i < y.length ? y[i] : "0"));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Bean userAuth(String loginName) {
        Bean auth = new Bean();
        Map<String, Map<String, List<String>>> userRoles = roles.getOrDefault(loginName, new LinkedHashMap<>());
        for (Map.Entry<String, Map<String, List<String>>> role : userRoles.entrySet()) {
            Bean r = new Bean().put("roleName", role.getKey()).put("userType", "1");
            for (Map.Entry<String, List<String>> element : role.getValue().entrySet()) {
                Bean e = new Bean().put("elementCode", element.getKey()).put("elementName", element.getKey());
                for (String oper : element.getValue()) {
                    e.child("oper", new Bean().put("operCode", oper).put("operName", oper));
                }
                r.child("element", e);
            }
            auth.child("role", r);
        }
        return new Bean().child("getUserAuth", auth);
    }

    /** Counts of the app logs by code and level (an empty filter takes all): {"results":n,"rows":[[code,level,count]]}. */
    private Bean logStatistics(String logCode, String logLevel) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, String> log : appLogs) {
            if ((logCode == null || logCode.isEmpty() || logCode.equals(log.get("logCode")))
                    && (logLevel == null || logLevel.isEmpty() || logLevel.equals(log.get("logLevel")))) {
                counts.merge(log.get("logCode") + "\u0000" + log.get("logLevel"), 1, Integer::sum);
            }
        }
        com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            com.google.gson.JsonArray row = new com.google.gson.JsonArray();
            String[] key = e.getKey().split("\u0000");
            row.add(key[0]);
            row.add(key[1]);
            row.add(e.getValue());
            rows.add(row);
        }
        com.google.gson.JsonObject value = new com.google.gson.JsonObject();
        value.addProperty("results", counts.size());
        value.add("rows", rows);
        return new Bean().put("value", value.toString());
    }
}
