/*
 * Answers whether an app is present and launches apps. Presence is checked in one of three ways:
 * an Android package lookup, a file in the app's folder built by AppBeanOperate, or an AppBeanDao
 * row; checkAppInstalled picks one by app type. Light apps start through LightManager. Other apps
 * use the package manager's launch intent, falling back to openSandApp when the package has none.
 * Launch failures are printed and swallowed, so callers never learn whether a launch worked.
 */
package com.alritro.nest.market.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.alritro.light.model.NSMeapIntent;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.light.LightManager;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.message.model.MessageContentBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 判断应用是否安装
 */
public class AppInstalledUtil {

    /**
     * A null or empty name returns false. With GET_UNINSTALLED_PACKAGES, the lookup also matches
     * packages that were uninstalled but kept their data directory.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断文件是否存在
     * @param context
     * @param packageName
     * @param name
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName,
            String name) {
        // getFilePath creates the app folder as a side effect. If it returns "" because the
        // context is null, the check falls back to the bare name resolved against the working
        // directory.
        if (packageName == null || "".equals(packageName))
            return false;
        File tempFile = new File(AppBeanOperate.getFilePath(context,packageName)+ name);
        if(tempFile.exists()){
            return true;
        }
        return false;
    }

    /**
     * 按应用类型判断应用是否安装
     * @param context
     * @param packageName
     * @param appType
     * @return
     */
    public static boolean checkAppInstalled(Context context, String packageName,
            String appType) {
        // A null or empty key, or an empty type, gives false. APP_TYPE_LIGHT ("3") checks for
        // main.xml, APP_TYPE_URL_LIGHT ("4") checks the database by key, and any other type falls
        // back to a package lookup.
        if (packageName == null || "".equals(packageName)
                || TextUtils.isEmpty(appType))
            return false;
        else if (Constants.APP_TYPE_LIGHT.equals(appType)) {// 轻应用判断
            return isAppInstalled(context, packageName, Constants.MAIN);
        } else if (Constants.APP_TYPE_URL_LIGHT.equals(appType)) {// 第三方应用
            return AppBeanDao.isExists(context, packageName);
        }

        else{
            return isAppInstalled(context, packageName);
        }
    }

    /**
     * 判断临时目录下文件是否存在
     * @param context
     * @param packageName
     * @param name
     * @return
     */
    public static boolean isTempAppInstalled(Context context, String packageName,
            String name) {
        if (packageName == null || "".equals(packageName))
            return false;
        // Looks in the temp folder, where AppBeanOperate.zipToPath unpacks packages, rather than
        // the app root.
        File tempFile = new File(AppBeanOperate.getTempFilePath(context,packageName)+ name);
        if(tempFile.exists()){
            return true;
        }
        return false;
    }

    /**
     * 获取所有安装应用
     * @param context
     * @return
     */
    public static List<PackageInfo> getAllApps(Context context) {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        PackageManager pManager = context.getPackageManager();
        // 获取手机内所有应用
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = paklist.get(i);
            // 判断是否为非系统预装的应用程序
            if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {
                apps.add(pak);
            }
        }
        return apps;
    }

    public static void startAppByPackageName(Context context, String packageName) {

        try {
            PackageManager pm = context.getPackageManager();
            // The launch intent is null when the package is absent or has no launcher activity.
            // Either way control moves to openSandApp, and any exception it throws, such as a
            // missing activity, is caught below.
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null) {// 检测到这个包名,如果这个包名在手机里
                    context.startActivity(intent);
            } else {
                // 没有启动入口时按沙盒规范打开
                AppInstalledUtil.openSandApp(context, packageName);
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据appbean打开相应应用
     * @param context
     * @param appBean
     */
    public static void startAppByAppBean(Context context, AppBean appBean) {
        NSMeapLogger.e("startAppByAppBean start................");
        try {
            // Exceptions from LightManager are printed and swallowed; the log lines before and
            // after the call still run.
            LightManager.getIntance().startLightApp(context, appBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NSMeapLogger.e("startAppByAppBean finish................");
    }
    
    /**
     * 根据appbean打开相应应用
     * @param context
     * @param appBean
     * @param message 
     */
    public static void startAppByAppBeanWithMessage(Context context, AppBean appBean,MessageContentBean message) {
        NSMeapLogger.e("startAppByAppBean start................");
        try {
            LightManager.getIntance().startLightApp(context, appBean, message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NSMeapLogger.e("startAppByAppBean finish................");
    }

    /**
     * 根据appbean打开相应应用
     * @param context
     * @param appBean
     * @param nsMeapIntent 打开时携带的数据
     */
    public static void startAppByAppBeanWithNSMeapIntent(Context context, AppBean appBean, NSMeapIntent nsMeapIntent) {
        NSMeapLogger.e("startAppByAppBean start................");
        try {
            LightManager.getIntance().startLightApp(context, appBean, nsMeapIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NSMeapLogger.e("startAppByAppBean finish................");
    }
    
    /**
     * 根据appbean打开相应应用
     * @param context
     * @param appBean
     * @param message 
     */
    public static void startAppByAppBeanWithIntent(Context context, AppBean appBean,MessageContentBean message) {
        NSMeapLogger.e("startAppByAppBean start................");
        try {
            // Makes the same LightManager call as startAppByAppBeanWithMessage.
            LightManager.getIntance().startLightApp(context, appBean, message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        NSMeapLogger.e("startAppByAppBean finish................");
    }
    
    /**
     * 获取版本号
     */
    public static int getVersion(Context context,String packageName) {
        // Returns 0 when the package cannot be found or the lookup throws.
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    
    /**
     * 根据包名打开沙盒内的第三方应用
     * @param context
     * @param packageName 待打开的包名
     */
    public static void openSandApp(Context context,String packageName){
        // Looks in the package for an ACTION_MAIN activity with this custom category and, if any
        // match, launches the first one with that action and category. Otherwise it targets
        // packageName + ".MainAppActivity" with a bare intent; for example, "com.x" becomes
        // "com.x.MainAppActivity". FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity
        // context. The caller's process id is passed as "pid". Nothing here catches exceptions.
        String SAND_APP_LAUNCHER = "android.intent.category.ObviVexSandbox_LAUNCHER";//沙盒入口
        Intent launcherQuery = new Intent(Intent.ACTION_MAIN, null);
        launcherQuery.setPackage(packageName);
        launcherQuery.addCategory(SAND_APP_LAUNCHER);
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(launcherQuery, 0);//查找对应包名下的符合条件的入口Activity
        String activityName = packageName+".MainAppActivity";
        Intent intent = new Intent();
        if (activities != null && activities.size() > 0) {
            activityName = activities.get(0).activityInfo.name;
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(SAND_APP_LAUNCHER);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setClassName(packageName, activityName);
        intent.putExtra("pid",android.os.Process.myPid());
        context.startActivity(intent);
    }
    
}
