package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in server: the state all areas share (tenants, companies, departments, users, devices, SSO tickets).
 * Each area's own data lives in its service class, made anew on {@link StubServer#reset()}.
 */
public final class State {

    /** The seeded test user: tenant alias, login name and password. */
    public static final String TENANT_ALIAS = "alritro";
    public static final String TEST_USER = "zhangsan";
    public static final String TEST_PASSWORD = "Abc12345";

    /** Code the app's own HttpResponseHandler checks (UcManager.TIMEOUTCODE): the ticket is no longer valid. */
    public static final int CODE_TICKET_EXPIRED = 2002;
    /** A ticket lives this long (ms; the app keeps expires_in as the ms it may use the ticket). */
    public static final long TICKET_LIFE = 2 * 60 * 60 * 1000L;

    /** A company that uses the platform. */
    public static final class Tenant {
        public final String id;
        public final String alias;
        public final String name;
        public final String contact;
        public final String phone;
        /** "1" in service, anything else expired or suspended. */
        public String status;
        /** Password rule of the tenant: high, middle or low. */
        public String passwordStrategy = "middle";
        /** The tenant has a phone exchange: its users' work numbers are SIP accounts (chatcore's call server). */
        public boolean hasSip;

        Tenant(String id, String alias, String name, String contact, String phone, String status) {
            this.id = id;
            this.alias = alias;
            this.name = name;
            this.contact = contact;
            this.phone = phone;
            this.status = status;
        }
    }

    /** A company or a department (an agency); a company has no parent. */
    public static final class Agency {
        public final String id;
        public final String code;
        public final String name;
        public final String parentId;
        public final String phone;
        public final int order;
        public final String tenantId;

        public Agency(String id, String code, String name, String parentId, String phone, int order, String tenantId) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.parentId = parentId;
            this.phone = phone;
            this.order = order;
            this.tenantId = tenantId;
        }
    }

    /** A post of a user in a department. */
    public static final class Job {
        public final String agencyId;
        public final String jobName;
        public final boolean leader;

        Job(String agencyId, String jobName, boolean leader) {
            this.agencyId = agencyId;
            this.jobName = jobName;
            this.leader = leader;
        }
    }

    /** A user account with its profile. */
    public static final class User {
        public final String id;
        public final String tenantId;
        public final String loginName;
        /** The password as the app hashes it (MD5, lower-case hex); the gateway never keeps the plain one. */
        public String passwordMd5;
        public String realName;
        public String nickName;
        public String mobile;
        public String phone;
        public String email;
        public String sex;
        public String sign;
        public String minHead;
        public String maxHead;
        public String school;
        public String qualification;
        public String nativePlace;
        public String interest;
        public String contractBegin;
        /** Bound to one device (the per-user device binding of the settings). */
        public boolean deviceBound;
        /** The last captcha sent to the user's mobile by SMS, until used. */
        public String captcha;
        /** Locked accounts can't sign in. */
        public boolean locked;
        public final List<Job> jobs = new ArrayList<>();

        User(String id, String tenantId, String loginName, String password, String realName, String mobile,
             String email, String sex) {
            this.id = id;
            this.tenantId = tenantId;
            this.loginName = loginName;
            this.passwordMd5 = md5(password);
            this.realName = realName;
            this.mobile = mobile;
            this.email = email;
            this.sex = sex;
        }
    }

    /** MD5 in lower-case hex, as the app's MD5.MD5Hashing gives it. */
    public static String md5(String text) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A registered device. */
    public static final class Device {
        public final String id;
        public String model;
        public String os;
        public String appToken;
        public String appVersion;
        public String pushToken;
        /** Tenant the device is bound to, null when unbound. */
        public String tenantId;

        Device(String id) {
            this.id = id;
        }
    }

    /** A signed-in session. */
    public static final class Ticket {
        public final String userId;
        public long expiresAt;

        public Ticket(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    public final Map<String, Tenant> tenants = new LinkedHashMap<>();
    /** Companies and departments by id. */
    public final Map<String, Agency> agencies = new LinkedHashMap<>();
    /** Users by id. */
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Devices the gateway refuses to register. */
    public final Set<String> blockedDevices = new HashSet<>();
    public final Map<String, Ticket> tickets = new LinkedHashMap<>();
    /** Chat engine tokens handed out by getBelrazoLoginToken: token -> user id. */
    public final Map<String, String> chatTokens = new LinkedHashMap<>();

    State() {
        reset();
    }

    /** Back to the data the server starts with. */
    void reset() {
        tenants.clear();
        agencies.clear();
        users.clear();
        devices.clear();
        blockedDevices.clear();
        tickets.clear();
        chatTokens.clear();

        tenant(new Tenant("002", TENANT_ALIAS, "阿尔特罗科技有限公司", "李经理", "010-88880000", "1"));
        tenant(new Tenant("003", "oldco", "旧时贸易有限公司", "王经理", "010-66660000", "0"));

        agency(new Agency("A100", "ALT", "阿尔特罗科技有限公司", null, "010-88880000", 1, "002"));
        agency(new Agency("A110", "ALT-RD", "研发部", "A100", "010-88880001", 1, "002"));
        agency(new Agency("A120", "ALT-MKT", "市场部", "A100", "010-88880002", 2, "002"));
        agency(new Agency("A130", "ALT-HR", "人力资源部", "A100", "010-88880003", 3, "002"));
        agency(new Agency("A111", "ALT-RD-QA", "测试组", "A110", "010-88880011", 1, "002"));

        User u = user(new User("U1001", "002", TEST_USER, TEST_PASSWORD, "张三", "13800000001",
                "zhangsan@alritro.example", "1"));
        u.nickName = "三哥";
        u.phone = "010-88880101";
        u.sign = "专注移动办公";
        u.school = "北京理工大学";
        u.qualification = "本科";
        u.nativePlace = "北京";
        u.interest = "羽毛球";
        u.contractBegin = "2015-03-01 00:00:00";
        u.jobs.add(new Job("A110", "软件工程师", false));
        User l = user(new User("U1002", "002", "lisi", "Lisi2468", "李四", "13800000002",
                "lisi@alritro.example", "2"));
        l.jobs.add(new Job("A110", "研发经理", true));
        User w = user(new User("U1003", "002", "wangwu", "Wangwu135", "王五", "13800000003",
                "wangwu@alritro.example", "1"));
        w.jobs.add(new Job("A120", "市场专员", false));
        User z = user(new User("U1004", "002", "zhaoliu", "Zhaoliu246", "赵六", "13800000004",
                "zhaoliu@alritro.example", "2"));
        z.jobs.add(new Job("A130", "招聘主管", true));
    }

    private void tenant(Tenant t) {
        tenants.put(t.id, t);
    }

    private void agency(Agency a) {
        agencies.put(a.id, a);
    }

    private User user(User u) {
        users.put(u.id, u);
        return u;
    }

    public Tenant tenantByAlias(String alias) {
        for (Tenant t : tenants.values()) {
            if (t.alias.equalsIgnoreCase(alias)) {
                return t;
            }
        }
        return null;
    }

    /** A user of the tenant by login name (null tenant: any tenant), or null. */
    public User userByLogin(String tenantId, String loginName) {
        for (User u : users.values()) {
            if (u.loginName.equals(loginName) && (tenantId == null || tenantId.isEmpty()
                    || u.tenantId.equals(tenantId))) {
                return u;
            }
        }
        return null;
    }

    public User userByLogin(String loginName) {
        return userByLogin(null, loginName);
    }

    /** The device record for the id, made when first seen. */
    public Device device(String deviceId) {
        Device d = devices.get(deviceId);
        if (d == null) {
            d = new Device(deviceId);
            devices.put(deviceId, d);
        }
        return d;
    }

    /** Signs the user in: a new ticket valid for {@link #TICKET_LIFE}. */
    public String newTicket(User user) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, new Ticket(user.id, System.currentTimeMillis() + TICKET_LIFE));
        return ticket;
    }

    /**
     * The signed-in user of the call (its ssoTicket parameter); an unknown or expired ticket is refused with
     * {@link #CODE_TICKET_EXPIRED}, the code the app checks to send the user back to login.
     */
    public User user(Call call) {
        return userOfTicket(call.get("ssoTicket"));
    }

    public User userOfTicket(String ticket) {
        Ticket t = ticket == null ? null : tickets.get(ticket);
        if (t == null || t.expiresAt < System.currentTimeMillis() || !users.containsKey(t.userId)) {
            throw new Fail(CODE_TICKET_EXPIRED, "登录已失效，请重新登录");
        }
        return users.get(t.userId);
    }

    /** Makes every ticket of the user expire now (as if its time ran out). */
    public void expireTickets(String userId) {
        for (Ticket t : tickets.values()) {
            if (t.userId.equals(userId)) {
                t.expiresAt = System.currentTimeMillis() - 1;
            }
        }
    }

    /** The departments (agencies with a parent) and companies of a tenant. */
    public List<Agency> agenciesOf(String tenantId) {
        List<Agency> out = new ArrayList<>();
        for (Agency a : agencies.values()) {
            if (a.tenantId.equals(tenantId)) {
                out.add(a);
            }
        }
        return out;
    }

    /** The company (top agency) above the given agency. */
    public Agency companyOf(String agencyId) {
        Agency a = agencies.get(agencyId);
        while (a != null && a.parentId != null) {
            a = agencies.get(a.parentId);
        }
        return a;
    }

    /** Users with a post in the agency. */
    public List<User> usersIn(String agencyId) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) {
            for (Job j : u.jobs) {
                if (j.agencyId.equals(agencyId)) {
                    out.add(u);
                    break;
                }
            }
        }
        return out;
    }
}
