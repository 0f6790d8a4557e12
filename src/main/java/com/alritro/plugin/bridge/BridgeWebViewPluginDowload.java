/*
 * Locates and fetches bridge plugin files. Each download URL is the base from getUrl plus a name,
 * and each file lands in a plugin folder under the company path, created on demand; both the pom
 * list bridge_pom.json and every plugin APK go there. inputstreamtofile is a standalone
 * stream-to-file copy.
 */
package com.alritro.plugin.bridge;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.plugin.download.DownloadFileUtils;
import com.alritro.util.UcFilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BridgeWebViewPluginDowload {

    /**
     * Names are appended to this directly, so the base must end with a slash.
     */
    public static final String url = "http://203.0.113.10:8080/Desktop/";

    /** 插件下载地址: 清单 meta-data BRIDGE_PLUGIN_HOST, 没有时为 url */
    private static String getUrl(Context context) {
        Object host = AppUtil.getAppMetaData(context, "BRIDGE_PLUGIN_HOST");
        return host == null ? url : host.toString();
    }

    private String getCompyFilePath(Context context) {
        final String path = UcFilePathUtil.getCompanyPath(context);
        final File fileComp = new File(path + File.separator + "plugin");
        if (!fileComp.exists()) {
            fileComp.mkdirs();
        }
        return fileComp.getAbsolutePath();
    }

    /** 清单给的文件名只取最后一段, 文件留在插件目录里 */
    public File getNetPlugin(Context context, String pomId) throws IOException {
        // The target is the file getLocalPlugin names, so a later local lookup finds it; e.g.
        // pomId a/b/x.apk is fetched from base + a/b/x.apk but saved as plugin/x.apk.
        return DownloadFileUtils.dowloadFile(getUrl(context) + pomId, getLocalPlugin(context, pomId).getPath());
    }

    public File getLocalPlugin(Context context, String pomId) {
        File local = new File(getCompyFilePath(context) + "/" + new File(pomId).getName());
        return local;
    }

    public File getMainPluginPomJson(Context context) throws IOException {
        return DownloadFileUtils.dowloadFile(getUrl(context) + "bridge_pom.json", getCompyFilePath(context) + "/bridge_pom.json");
    }


    /**
     * Copies in 8 KB chunks until read returns -1, then closes the output and, even if that close
     * throws, the input; both streams end up closed by this call.
     */
    public void inputstreamtofile(InputStream ins, File file) throws IOException {
        OutputStream os = new FileOutputStream(file);
        try {
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } finally {
            try {
                os.close();
            } finally {
                ins.close();
            }
        }
    }
}
