package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Stand-in for the file centre: files by token (?handler=download&token=), uploads that give a file token. */
public final class FileCentre {

    /** A stored file. */
    public static final class StoredFile {
        public final String name;
        public byte[] data;

        StoredFile(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    private final Map<String, StoredFile> byToken = new HashMap<>();
    /** Uploads in progress by the client's file id, for resumed uploads. */
    private final Map<String, StoredFile> partial = new HashMap<>();

    synchronized void reset() {
        byToken.clear();
        partial.clear();
    }

    /** Stores a file as if uploaded and gives its token. */
    public synchronized String put(String name, byte[] data) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, new StoredFile(name, data));
        return token;
    }

    public synchronized StoredFile get(String token) {
        return byToken.get(token);
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
        String handler = q.get("handler");
        if ("download".equals(handler)) {
            download(ex, get(q.get("token")));
        } else if ("upload".equals(handler)) {
            upload(ex, q, StubServer.body(ex));
        } else {
            StubServer.send(ex, 400, "text/plain", "unknown handler".getBytes(StandardCharsets.UTF_8));
        }
    }

    void preview(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String file = StubServer.query(ex.getRequestURI().getRawQuery()).get("file");
        String name = file != null ? file : path.substring(path.lastIndexOf('/') + 1);
        StoredFile f = get(name.indexOf('.') < 0 ? name : name.substring(0, name.indexOf('.')));
        String page = f == null ? "<html><body>文件不存在</body></html>"
                : "<html><body><h3>" + f.name + "</h3><p>" + f.data.length + " bytes</p></body></html>";
        StubServer.send(ex, f == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void download(HttpExchange ex, StoredFile f) throws IOException {
        if (f == null) {
            StubServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Disposition",
                "attachment; filename=\"" + URLEncoder.encode(f.name, "UTF-8") + "\"");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (from < f.data.length) {
                ex.getResponseHeaders().set("Content-Range",
                        "bytes " + from + "-" + (f.data.length - 1) + "/" + f.data.length);
                StubServer.send(ex, 206, "application/octet-stream", Arrays.copyOfRange(f.data, from, f.data.length));
                return;
            }
        }
        StubServer.send(ex, 200, "application/octet-stream", f.data);
    }

    private void upload(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException {
        String reply;
        synchronized (this) {
            String fileId = q.get("fileId");
            int offset = q.containsKey("offset") && !q.get("offset").isEmpty() ? Integer.parseInt(q.get("offset")) : 0;
            StoredFile part = fileId == null ? null : partial.get(fileId);
            int have = part == null ? 0 : part.data.length;
            if (offset > have) {
                reply = Bean.reply(2, Bean.error("偏移量错误"));
            } else {
                byte[] data = new byte[offset + body.length];
                if (part != null) {
                    System.arraycopy(part.data, 0, data, 0, offset);
                }
                System.arraycopy(body, 0, data, offset, body.length);
                String name = q.containsKey("name") ? q.get("name") : "file";
                String size = q.get("size");
                if (size != null && !size.isEmpty() && data.length < Long.parseLong(size)) {
                    partial.put(fileId, new StoredFile(name, data));
                    reply = Bean.reply(0, new Bean().put("offset", data.length));
                } else {
                    if (fileId != null) {
                        partial.remove(fileId);
                    }
                    reply = Bean.reply(0, new Bean().put("fileToken", put(name, data)));
                }
            }
        }
        StubServer.send(ex, 200, "application/dataBean", reply.getBytes(StandardCharsets.UTF_8));
    }
}
