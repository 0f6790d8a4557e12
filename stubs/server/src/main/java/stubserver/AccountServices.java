/*
 * Answers four named services of the stub server (IReg, ISsoAPIService, IUserCenterAPIService,
 * IPortalApiService) from the in-memory State. Each handler switches on the call's method name and
 * returns a Bean body, returns null for a method it doesn't know, and throws Fail with a numeric
 * code and message to refuse. The constructor draws five single-colour 64x64 PNGs and each
 * tenant's agency and user directory JSON, stores them in the server's file store, and keeps their
 * tokens. These files are built only once, and portal and sync answers turn their tokens into
 * file-centre download links.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the platform's account services: device and app registration and tenant binding (IReg), single
 * sign-on (ISsoAPIService), the user centre's password, version and directory calls (IUserCenterAPIService) and the
 * tenant's portal look (IPortalApiService), answered from {@link State}.
 */
public final class AccountServices {

    /** Code of a refused device registration (the app's NSMeapResponseCode.ERR_REG_VERIFY_FAIL). */
    static final int CODE_REG_VERIFY_FAIL = 501;
    /** Code of a device registered before (the app's NSMeapResponseCode.ERR_REG_DEVICE_DUPLICATE, taken as done). */
    static final int CODE_REG_DEVICE_DUPLICATE = 500;
    /** Code BindTenantActivity handles by showing "tenant not found" (BindRequest.ERROR_CODE_108). */
    static final int CODE_TENANT_NOT_FOUND = 108;
    /** User-centre codes (UcManager.MSG_WHAT_SUER_CENTRE_*). */
    static final int CODE_WRONG_PASSWORD = 1001;
    static final int CODE_USER_NOT_FOUND = 1004;
    static final int CODE_ACCOUNT_LOCKED = 1007;
    /** Version of the directory files on the file centre. */
    static final int DIRECTORY_VERSION = 1;

    private final StubServer server;
    private final State state;
    /** File tokens of the portal images by name (logo, bg, transition, leftbg, title). */
    final Map<String, String> portalImages = new HashMap<>();
    /** File tokens of the directory files by type (agency, user). */
    final Map<String, String> directoryFiles = new HashMap<>();
    private final Random random = new Random();

    AccountServices(StubServer server) {
        this.server = server;
        this.state = server.state;
        String[] names = {"logo", "bg", "transition", "leftbg", "title"};
        Color[] colors = {new Color(0x1E88E5), new Color(0xE3F2FD), new Color(0x0D47A1), new Color(0x90CAF9),
                new Color(0x1565C0)};
        for (int i = 0; i < names.length; i++) {
            portalImages.put(names[i], server.files.put(names[i] + ".png", png(colors[i])));
        }
        for (State.Tenant t : state.tenants.values()) {
            directoryFiles.put(t.id + "agency", server.files.put("agency.json", agencyFile(t.id)));
            directoryFiles.put(t.id + "user", server.files.put("user.json", userFile(t.id)));
        }
    }

    static void register(StubServer s) {
        AccountServices a = new AccountServices(s);
        s.register("IReg", a::reg);
        s.register("ISsoAPIService", a::sso);
        s.register("IUserCenterAPIService", a::userCentre);
        s.register("IPortalApiService", a::portal);
    }

    // ---------------- IReg ----------------

    Bean reg(Call c) {
        switch (c.method) {
            case "regDevice": {
                String id = c.need("uniqueDeviceId");
                if (state.blockedDevices.contains(id)) {
                    throw new Fail(CODE_REG_VERIFY_FAIL, "设备未获准注册");
                }
                if (state.devices.containsKey(id)) {
                    throw new Fail(CODE_REG_DEVICE_DUPLICATE, "设备重复注册");
                }
                State.Device d = state.device(id);
                d.model = c.get("deviceModel");
                d.os = c.get("osVersion");
                return new Bean().put("uniqueDeviceId", id);
            }
            case "regApp": {
                State.Device d = state.devices.get(c.need("uniqueDeviceId"));
                if (d == null || state.blockedDevices.contains(d.id)) {
                    throw new Fail(CODE_REG_VERIFY_FAIL, "设备未注册");
                }
                c.need("appKey");
                d.appVersion = c.get("appVersion");
                d.appToken = UUID.randomUUID().toString().replace("-", "");
                return new Bean().put("appToken", d.appToken).put("salt", Long.toHexString(random.nextLong()));
            }
            case "modifyPushId": {
                State.Device d = registered(c);
                d.pushToken = c.need("pushToken");
                return new Bean().put("pushToken", d.pushToken);
            }
            case "getTenant": {
                State.Tenant t = state.tenantByAlias(c.need("tenantAlias"));
                if (t == null) {
                    throw new Fail(CODE_TENANT_NOT_FOUND, "企业不存在");
                }
                return tenant(t);
            }
            case "bindTenantDevice": {
                State.Tenant t = state.tenants.get(c.need("tenantId"));
                if (t == null) {
                    throw new Fail(CODE_TENANT_NOT_FOUND, "企业不存在");
                }
                if (!"1".equals(t.status)) {
                    throw new Fail(113, "企业已失效");
                }
                registered(c).tenantId = t.id;
                return tenant(t);
            }
            case "unbindTenantDevice": {
                State.Device d = registered(c);
                d.tenantId = null;
                return new Bean().put("result", "1");
            }
            default:
                return null;
        }
    }

    /** The calling device: by the head's device id, else by the app token it got at registration. */
    private State.Device registered(Call c) {
        State.Device d = c.deviceId == null ? null : state.devices.get(c.deviceId);
        for (State.Device o : state.devices.values()) {
            if (d == null && c.appToken != null && c.appToken.equals(o.appToken)) {
                d = o;
            }
        }
        if (d == null) {
            throw new Fail(CODE_REG_VERIFY_FAIL, "设备未注册");
        }
        return d;
    }

    private static Bean tenant(State.Tenant t) {
        return new Bean().put("tenantId", t.id).put("tenantName", t.name).put("tenantAlias", t.alias)
                .put("tenantContact", t.contact).put("tenantPhone", t.phone).put("status", t.status);
    }

    // ---------------- ISsoAPIService ----------------

    Bean sso(Call c) {
        switch (c.method) {
            case "login":
                return login(c);
            case "logout": {
                String ticket = c.need("ssoTicket");
                state.userOfTicket(ticket);
                state.tickets.remove(ticket);
                return new Bean().put("result", "1");
            }
            case "checkTicket": {
                State.User u = state.user(c);
                return new Bean().put("userId", u.id).put("userName", u.loginName);
            }
            default:
                return null;
        }
    }

    private Bean login(Call c) {
        String tenantId = c.get("tenantId");
        State.Tenant t = tenantId == null ? null : state.tenants.get(tenantId);
        if (t == null || !"1".equals(t.status)) {
            throw new Fail(CODE_TENANT_NOT_FOUND, "企业不存在或已失效");
        }
        State.User u = state.userByLogin(t.id, c.need("userName"));
        String password = c.need("password");
        if (u == null || !State.md5(password).equalsIgnoreCase(u.passwordMd5)) {
            throw new Fail(CODE_WRONG_PASSWORD, "用户名或密码错误");
        }
        if (u.locked) {
            throw new Fail(CODE_ACCOUNT_LOCKED, "账号已被锁定，请联系管理员");
        }
        String ticket = state.newTicket(u);
        Bean body = new Bean();
        body.child("UserSecurityStrategy", new Bean().put("passwordStrategy", t.passwordStrategy));
        body.child("UserAccount", account(u).put("bindStatus", u.deviceBound));
        body.child("ssoCertification", new Bean().put("access_token", ticket).put("expires_in", State.TICKET_LIFE));
        Bean jobs = new Bean();
        for (State.Job j : u.jobs) {
            jobs.child("UserAgencyJob", job(j));
        }
        body.child("jobInfos", jobs);
        Set<State.Agency> companies = new LinkedHashSet<>();
        for (State.Job j : u.jobs) {
            companies.add(state.companyOf(j.agencyId));
        }
        Bean organization = new Bean();
        for (State.Agency company : companies) {
            organization.child("UserAgency", agency(company));
        }
        body.child("organization", organization);
        return body;
    }

    /** A user as the app's JsonInflater reads it (UserAccount). */
    static Bean account(State.User u) {
        return new Bean().put("userId", u.id).put("realName", u.realName).put("nickName", u.nickName)
                .put("userName", u.loginName).put("userMobile", u.mobile).put("userPhone", u.phone)
                .put("userEmail", u.email).put("minUserHead", u.minHead).put("maxUserHead", u.maxHead)
                .put("personSign", u.sign).put("userSex", u.sex).put("isExecutives", "0")
                .put("activeStatus", "1").put("userSchool", u.school).put("userQualification", u.qualification)
                .put("userNativePlace", u.nativePlace).put("userInterest", u.interest)
                .put("userContractBegin", u.contractBegin);
    }

    /** A post of a user (UserAgencyJob). */
    Bean job(State.Job j) {
        State.Agency a = state.agencies.get(j.agencyId);
        State.User leader = null;
        for (State.User o : state.usersIn(a.id)) {
            for (State.Job oj : o.jobs) {
                if (oj.agencyId.equals(a.id) && oj.leader) {
                    leader = o;
                }
            }
        }
        return new Bean().put("agencyId", a.id).put("agencyName", a.name).put("agencyCode", a.code)
                .put("jobName", j.jobName).put("isAgencyLeader", j.leader ? "1" : "0").put("isAgencyHead", "0")
                .put("leaderName", leader == null ? null : leader.realName)
                .put("leaderMobile", leader == null ? null : leader.mobile).put("positionOrder", 1);
    }

    /** A company or department (UserAgency) as JsonInflater.getDepartment and the login's company list read it. */
    Bean agency(State.Agency a) {
        return new Bean().put("agencyId", a.id).put("agencyCode", a.code).put("agencyName", a.name)
                .put("agencyPhone", a.phone).put("agencyOrder", a.order).put("parentId", a.parentId)
                .put("agencyInfo", a.name).put("userCount", state.usersIn(a.id).size());
    }

    // ---------------- IUserCenterAPIService ----------------

    Bean userCentre(Call c) {
        switch (c.method) {
            case "getCaptcha": {
                State.User u = state.userByLogin(c.need("userName"));
                String mobile = c.get("userMobile");
                if (u == null || (mobile != null && !mobile.equals(u.mobile))) {
                    throw new Fail(CODE_USER_NOT_FOUND, "用户信息未找到");
                }
                String captcha = String.format("%06d", random.nextInt(1000000));
                u.captcha = captcha;
                State.Tenant t = state.tenants.get(u.tenantId);
                return new Bean().put("captcha", captcha)
                        .child("UserSecurityStrategy", new Bean().put("code", t.passwordStrategy));
            }
            case "findPassword": {
                State.User u = state.userByLogin(c.need("userName"));
                if (u == null) {
                    throw new Fail(CODE_USER_NOT_FOUND, "用户信息未找到");
                }
                String captcha = c.get("captcha");
                if (captcha == null || !captcha.equals(u.captcha)) {
                    throw new Fail(1002, "验证码错误");
                }
                String np = c.need("newPassword");
                if (!np.equals(c.get("confirmPassword"))) {
                    throw new Fail(113, "两次输入的密码不一致");
                }
                u.captcha = null;
                u.passwordMd5 = np;
                return new Bean().put("findPassword", "1");
            }
            case "editPassword": {
                State.User u = state.userByLogin(c.need("userName"));
                if (u == null) {
                    throw new Fail(CODE_USER_NOT_FOUND, "用户信息未找到");
                }
                if (!c.need("oldPassword").equalsIgnoreCase(u.passwordMd5)) {
                    throw new Fail(CODE_WRONG_PASSWORD, "原密码错误");
                }
                String np = c.need("newPassword");
                if (!np.equals(c.get("confirmPassword"))) {
                    throw new Fail(113, "两次输入的密码不一致");
                }
                u.passwordMd5 = np;
                return new Bean().put("editPassword", "1");
            }
            case "checkVersion": {
                tenantOfCompany(c.need("agencyCode"));
                return new Bean().child("UserVersion", new Bean().put("versionNumber", DIRECTORY_VERSION));
            }
            case "syncDataFile": {
                State.User u = state.user(c);
                State.Tenant t = tenantOfCompany(c.get("agencyCode"));
                if (t == null) {
                    t = state.tenants.get(u.tenantId);
                }
                Bean files = new Bean();
                for (String type : new String[]{"agency", "user"}) {
                    files.child("UserInfoFile", new Bean().put("fileToken", directoryFiles.get(t.id + type))
                            .put("fileType", type).put("versionEnd", DIRECTORY_VERSION));
                }
                return new Bean().child("userSyncAllFiles", files);
            }
            default:
                return null;
        }
    }

    /** The tenant of the agency code the app sends (NSIMService keeps the tenant id there); unknown: refused. */
    private State.Tenant tenantOfCompany(String code) {
        if (code == null) {
            return null;
        }
        State.Tenant t = state.tenants.get(code);
        if (t == null) {
            for (State.Agency a : state.agencies.values()) {
                if (a.code.equals(code) || a.id.equals(code)) {
                    t = state.tenants.get(a.tenantId);
                }
            }
        }
        if (t == null) {
            throw new Fail(CODE_USER_NOT_FOUND, "机构不存在");
        }
        return t;
    }

    /** The directory's departments as the file the app downloads and reads ({"root":[{"UserAgency":[..]},..]}). */
    private byte[] agencyFile(String tenantId) {
        Bean root = new Bean();
        for (State.Agency a : state.agenciesOf(tenantId)) {
            root.child("UserAgency", agency(a));
        }
        return file(root);
    }

    /** The directory's users with their posts. */
    private byte[] userFile(String tenantId) {
        Bean root = new Bean();
        for (State.User u : state.users.values()) {
            if (!u.tenantId.equals(tenantId)) {
                continue;
            }
            Bean jobs = new Bean();
            for (State.Job j : u.jobs) {
                jobs.child("UserAgencyJob", job(j));
            }
            root.child("user", new Bean().child("UserAccount", account(u)).child("userAgencyJobs", jobs));
        }
        return file(root);
    }

    private static byte[] file(Bean root) {
        JsonObject o = new JsonObject();
        o.add("root", root.json());
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---------------- IPortalApiService ----------------

    Bean portal(Call c) {
        switch (c.method) {
            case "getPortal": {
                if (c.get("ssoTicket") != null) {
                    state.user(c);
                }
                State.Tenant t = state.tenants.get(c.need("tenantId"));
                if (t == null) {
                    throw new Fail(CODE_TENANT_NOT_FOUND, "企业不存在");
                }
                Bean p = new Bean().put("portalName", t.name).put("portalDesc", "<p>" + t.name + "移动办公平台</p>")
                        .put("pageUrl", "about:blank").put("percentArea", "30%").put("isHidden", 0)
                        .put("isEdit", 0).put("isEnforce", 0).put("androidVersion", "1.0.0")
                        .put("updateInfo", "");
                for (Map.Entry<String, String> e : portalImages.entrySet()) {
                    p.put(e.getKey(), download(e.getValue()));
                }
                return new Bean().child("Portal", p);
            }
            case "getPortalClient": {
                State.Tenant t = state.tenants.get(c.need("tenantId"));
                if (t == null) {
                    throw new Fail(CODE_TENANT_NOT_FOUND, "企业不存在");
                }
                Bean p = new Bean();
                p.child("PortalClient", new Bean().put("appKey", "contacts").put("client", download(portalImages.get("logo")))
                        .put("entranceName", "通讯录").put("clientAction", "0").put("entrancePos", ""));
                return new Bean().child("Portal", p);
            }
            default:
                return null;
        }
    }

    /** The file centre's download address of a token (where the manifest's HTTP_FILE_CENTRE points). */
    static String download(String token) {
        return "http://127.0.0.1:" + StubServer.PORT + "/filecentre/file?handler=download&token=" + token;
    }

    private static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
