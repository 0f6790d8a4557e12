package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the JS-bridge plug-in host (/Desktop/, where the setting BRIDGE_PLUGIN_HOST points): the list of the
 * web views' native plug-ins (bridge_pom.json) and each plug-in's apk, by name. Its one plug-in is the phone-info
 * plug-in: its apk's manifest names the package com.alritro.plugin.phoneinfo and the plug-in's entry class.
 */
public final class BridgePluginHost {

    public static final String PLUGIN_KEY = "com.alritro.plugin.phoneinfo";
    static final String APK = PLUGIN_KEY + ".apk";

    private BridgePluginHost() {
    }

    static void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/Desktop/".length());
        if ("bridge_pom.json".equals(name)) {
            StubServer.send(ex, 200, "application/json", ("{\"center\":\"desktop\",\"version\":\"1.1.0\",\"pom\":[{"
                    + "\"pluginID\":\"" + PLUGIN_KEY + "\",\"pluginName\":\"手机信息\",\"apk\":\"" + APK
                    + "\",\"className\":\"com.alritro.plugin.plugins.PhoneInfoPlugin\"}]}")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (APK.equals(name)) {
            StubServer.send(ex, 200, "application/vnd.android.package-archive", apk());
        } else {
            StubServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + PLUGIN_KEY + "\" versionName=\"1.0\"><application name=\""
                    + "com.alritro.plugin.plugins.PhoneInfoPlugin\"/></manifest>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
