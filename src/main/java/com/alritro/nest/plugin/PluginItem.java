/*
 * Describes one plugin package for a list. The constructor keeps the package and plugin fields,
 * reads the icon, label and version from the PackageInfo, and falls back to the file name for the
 * title. Display fields can stay null when info is null or a lookup fails.
 */
package com.alritro.nest.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * 插件列表项：插件安装包及其图标、名称、版本
 */
public class PluginItem {

    /** 原生 APK 插件 */
    public static final int NATIVET_APK = 0;
    /** 压缩包（bridge_pom.json 描述）中的插件 */
    public static final int NATIVET_JAR = 1;

    public PackageInfo packageInfo;
    public Drawable icon;
    public CharSequence title;
    public String versionName;
    public int versionCode;
    /** 安装包路径 */
    public String apkfile;
    /** 插件类型 NATIVET_APK / NATIVET_JAR */
    public int type;
    /** 插件ID或插件文件路径 */
    public String plugin;
    /** 插件入口类名 */
    public String className;
    /** 是否正在安装 */
    public boolean installing;

    public PluginItem(Context context, PackageInfo info, String apkfile, int type, String plugin,
            String className) {
        this.packageInfo = info;
        this.apkfile = apkfile;
        this.type = type;
        this.plugin = plugin;
        this.className = className;
        if (info != null && info.applicationInfo != null) {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = info.applicationInfo;
            // 未安装的安装包需指定资源路径才能取到图标和名称
            appInfo.sourceDir = apkfile;
            appInfo.publicSourceDir = apkfile;
            // Each lookup is caught separately, so a failed icon lookup does not stop the label
            // lookup; a failure leaves that field null.
            try {
                icon = pm.getApplicationIcon(appInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                title = pm.getApplicationLabel(appInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // versionName stays null and versionCode 0 when info or its applicationInfo is null.
            versionName = info.versionName;
            versionCode = info.versionCode;
        }
        // For example, apkfile plugins/demo.apk with no label gives the title demo.apk; with
        // apkfile also null, title stays null.
        if (title == null && apkfile != null) {
            title = new File(apkfile).getName();
        }
    }
}
