package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for two web pages that the app opens in its web screen (manifest meta-data HTTP_SSO_REGISTER and
 * HTTP_CLOUD_DISK): the sign-on server's registration page and the cloud disk, which signs in with the SSO ticket
 * handed in its access_token. Each is a plain page.
 */
final class Pages {

    private Pages() {
    }

    static void serve(HttpServer http, State state) {
        http.createContext("/ssoserver/ddregister", ex -> StubServer.send(ex, 200, "text/html; charset=utf-8",
                "<html><head><title>注册</title></head><body><h3>注册</h3><p>新用户注册请联系贵公司管理员。</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8)));
        http.createContext("/clouddisk/", ex -> {
            String ticket = StubServer.query(ex.getRequestURI().getRawQuery()).get("access_token");
            String page;
            int status = 200;
            synchronized (state) {
                try {
                    page = "<h3>云盘</h3><p>" + state.userOfTicket(ticket).realName + "</p><p>暂无文件</p>";
                } catch (Fail f) {
                    status = 403;
                    page = "<h3>云盘</h3><p>" + f.getMessage() + "</p>";
                }
            }
            StubServer.send(ex, status, "text/html; charset=utf-8", ("<html><head><title>云盘</title></head><body>"
                    + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }
}
