package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The platform console's inner light apps, in the stand-in's market: the apps the client hosts in its own screens
 * (category "1", which the home screen shows no tab for; the main screen downloads them without asking, mandatory
 * or not). One is the
 * colleague circle (app key com.alritro.colleagues, as app-list.properties names it): its page uses the JS bridge's
 * handlers, so its main.xml grants LIGHT_USER_ALL.
 */
public final class InnerApps {

    public static final String CATEGORY = "1";
    public static final String COLLEAGUES = "com.alritro.colleagues";

    private InnerApps() {
    }

    /** Publishes the colleague circle as an inner app of the market. */
    public static MarketServices.App colleagueCircle(StubServer server) {
        MarketServices market = server.service(MarketServices.class);
        synchronized (market) {
            market.categories.put(CATEGORY, new MarketServices.Category(CATEGORY, "内置应用", "1", 0));
            MarketServices.App app = new MarketServices.App(COLLEAGUES, "同事圈", CATEGORY, "3", "1",
                    "同事间的动态分享", "阿尔特罗信息部");
            byte[] zip = zip(mainXml(), page());
            app.versions.add(new MarketServices.Version("V-" + COLLEAGUES, "1.0", "首个版本",
                    server.files.put(COLLEAGUES + ".zip", zip), zip.length));
            market.apps.put(app.key, app);
            return app;
        }
    }

    private static byte[] mainXml() {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<mainAPP id=\"" + COLLEAGUES + "\" versionCode=\"1\" versionName=\"1.0\">\n"
                + "  <uses-sdk minSdkVersion=\"1\" targetSdkVersion=\"8\"/>\n"
                + "  <application name=\"同事圈\" icon=\"icon.png\" theme=\"title\"/>\n"
                + "  <main name=\"index.html\"/>\n"
                + "  <use-permission name=\"LIGHT_USER_ALL\"/>\n"
                + "</mainAPP>\n").getBytes(StandardCharsets.UTF_8);
    }

    /** The circle's page: it calls the client's handlers through WebViewJavascriptBridgeNative. */
    private static byte[] page() {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>同事圈</title></head><body>"
                + "<h1>同事圈</h1><script>var n = window.WebViewJavascriptBridgeNative;"
                + "function call(h, d, id) { n.callHandler(h, d ? JSON.stringify(d) : '', id); }"
                + "call('userinfo', null, 'me');</script></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(byte[] mainXml, byte[] page) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("main.xml"));
            z.write(mainXml);
            z.closeEntry();
            z.putNextEntry(new ZipEntry("src/index.html"));
            z.write(page);
            z.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
