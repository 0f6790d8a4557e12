package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the "Mine" area's server calls: the mail server's unread count (ICoremailService.getNewMailCnt),
 * editing one's own profile (IUserCenterAPIService.editUser) and the user's backups on the server
 * (IUserCenterAPIService.findBackupFileList, deleteBackupFile, userBackupFile; the zip files live in the FileCentre).
 */
public final class MineServices implements Service {

    /** One backup the server keeps for a user. */
    public static final class BackupRecord {
        public final String id;
        public final String fileInfo;
        public final long fileTotalSize;
        public final long backupTime;

        BackupRecord(String id, String fileInfo, long fileTotalSize, long backupTime) {
            this.id = id;
            this.fileInfo = fileInfo;
            this.fileTotalSize = fileTotalSize;
            this.backupTime = backupTime;
        }
    }

    private final StubServer server;
    /** Each user's unread mails (their subjects), in arrival order. */
    private final Map<String, List<String>> unreadMail = new LinkedHashMap<>();
    private final Map<String, List<BackupRecord>> backups = new LinkedHashMap<>();

    private MineServices(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        MineServices mine = new MineServices(s);
        s.register("ICoremailService", mine);
        s.register("IUserCenterAPIService", mine);
    }

    @Override
    public Bean handle(Call call) {
        return call.iface.endsWith("ICoremailService") ? coremail(call) : userCenter(call);
    }

    /** A mail arrives in the user's mailbox, unread. */
    public synchronized void deliverMail(String userId, String subject) {
        List<String> mails = unreadMail.get(userId);
        if (mails == null) {
            mails = new ArrayList<>();
            unreadMail.put(userId, mails);
        }
        mails.add(subject);
    }

    /** The user reads all his mail in the mailbox. */
    public synchronized void readMail(String userId) {
        unreadMail.remove(userId);
    }

    /** A backup as if the user had made it earlier: fileInfo names the zips in the file centre by token. */
    public synchronized BackupRecord addBackup(String userId, String fileInfo, long size, long time) {
        BackupRecord b = new BackupRecord(UUID.randomUUID().toString(), fileInfo, size, time);
        list(userId).add(0, b);
        return b;
    }

    /** The user deletes a backup elsewhere, as from another device. */
    public synchronized void removeBackup(String userId, String id) {
        list(userId).removeIf(b -> b.id.equals(id));
    }

    public synchronized List<BackupRecord> backupsOf(String userId) {
        return new ArrayList<>(list(userId));
    }

    private Bean coremail(Call call) {
        if (!"getNewMailCnt".equals(call.method)) {
            return null;
        }
        String userId = userOf(call);
        int unread;
        synchronized (this) {
            unread = unreadMail.containsKey(userId) ? unreadMail.get(userId).size() : 0;
        }
        return new Bean().child("coremail", new Bean().put("newMailCnt", unread)
                .put("url", "http://127.0.0.1:" + StubServer.PORT + "/webmail/inbox?uid=" + userId));
    }

    private Bean userCenter(Call call) {
        switch (call.method) {
            case "editUser":
                return editUser(call);
            case "findBackupFileList":
                return findBackupFileList(call);
            case "deleteBackupFile":
                return deleteBackupFile(call);
            case "userBackupFile":
                return userBackupFile(call);
            default:
                return null;
        }
    }

    /** Only the fields that the request carries change; a head token may come as "token|!ext". */
    private Bean editUser(Call call) {
        State.User user = server.state.user(call);
        user.mobile = value(call, "userMobile", user.mobile);
        user.email = value(call, "userEmail", user.email);
        user.phone = value(call, "userPhone", user.phone);
        user.sign = value(call, "personSign", user.sign);
        user.maxHead = head(call, "maxUserHead", user.maxHead);
        user.minHead = head(call, "minUserHead", user.minHead);
        user.qualification = value(call, "userQualification", user.qualification);
        user.school = value(call, "userSchool", user.school);
        user.nativePlace = value(call, "userNativePlace", user.nativePlace);
        user.interest = value(call, "userInterest", user.interest);
        return new Bean();
    }

    private static String value(Call call, String name, String old) {
        String v = call.get(name);
        return v == null ? old : v;
    }

    /** A head picture by its file token, which must be in the file centre. */
    private String head(Call call, String name, String old) {
        String v = value(call, name, old);
        if (v != null && v.contains("|!")) {
            v = v.substring(0, v.indexOf("|!"));
        }
        if (v != null && !v.isEmpty() && !v.equals(old) && server.files.get(v) == null) {
            throw new Fail(1, "头像文件不存在");
        }
        return v;
    }

    private Bean findBackupFileList(Call call) {
        String userId = userOf(call);
        Bean files = new Bean();
        synchronized (this) {
            for (BackupRecord b : list(userId)) {
                files.child("UserBackupFile", new Bean().put("id", b.id).put("fileInfo", b.fileInfo)
                        .put("fileTotalSize", b.fileTotalSize).put("backupTime", b.backupTime));
            }
        }
        return new Bean().child("userBackupFiles", files);
    }

    private Bean deleteBackupFile(Call call) {
        String userId = userOf(call);
        String id = call.need("backupFileId");
        synchronized (this) {
            for (BackupRecord b : list(userId)) {
                if (b.id.equals(id)) {
                    list(userId).remove(b);
                    return new Bean();
                }
            }
        }
        throw new Fail(1, "备份不存在");
    }

    /** fileInfo names the uploaded zips by their file tokens, e.g. {"messageToken":"..","applicationToken":".."}. */
    private Bean userBackupFile(Call call) {
        String userId = userOf(call);
        String info = call.need("fileInfo");
        JsonObject tokens;
        try {
            tokens = new JsonParser().parse(info).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(1, "备份信息格式错误");
        }
        if (tokens.size() == 0) {
            throw new Fail(1, "备份内容为空");
        }
        for (Map.Entry<String, JsonElement> e : tokens.entrySet()) {
            if (server.files.get(e.getValue().getAsString()) == null) {
                throw new Fail(1, "备份文件不存在: " + e.getKey());
            }
        }
        long size = Long.parseLong(call.need("fileTotalSize"));
        long time = Long.parseLong(call.need("backupTime"));
        addBackup(userId, info, size, time);
        return new Bean();
    }

    private List<BackupRecord> list(String userId) {
        List<BackupRecord> list = backups.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            backups.put(userId, list);
        }
        return list;
    }

    /** The signed-in user that the call's ticket names (State refuses an unknown or expired ticket). */
    private String userOf(Call call) {
        return server.state.user(call).id;
    }
}
