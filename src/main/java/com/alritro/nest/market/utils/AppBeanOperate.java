/*
 * Handles market apps on the device. It builds and creates per-user storage folders, copies or
 * unpacks downloaded packages into them, records apps in the local database, registers them with
 * the server and launches them. Every folder helper starts from the same
 * <companyPath>/<userID>/light base, creates the folder as a side effect, and returns "" when the
 * context or the default storage directory is null. saveCache stores a type "3" or "4" app,
 * broadcasts ACTION_LIGHT_ADD and calls lightAppReg. When registration succeeds, the callback
 * marks the bean registered and calls updateRegInfo. The open methods launch a registered app by
 * its type; for an unregistered app they only start registration, and registration does not launch
 * the app.
 */
package com.alritro.nest.market.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lidroid.xutils.exception.DbException;
import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapIntent;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadUtil;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.AppManager;
import com.alritro.nest.market.activity.AppDetailActivity;
import com.alritro.nest.market.activity.MarketAppSettingsActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.dao.AppVersionBeanDao;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.market.net.AppRegRequest;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.utils.UserUtils;
import com.alritro.plugin.error.ErrorMessage;
import com.alritro.util.HttpResponseHandler;
import com.alritro.util.UcFilePathUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;

/**
 * Holds only static helpers and no fields, so nothing is shared between calls except the database,
 * files and broadcasts they touch.
 */
public class AppBeanOperate {

    /**
     * Copies whatever is at filePath into the app's root folder and then deletes the source. This
     * runs only when the download utility reports the file present with a size above zero;
     * otherwise it only logs. IO failures are printed and swallowed, so the caller gets no signal.
     */
    public static void copeZipToPath(Context context, AppBean mApp, String filePath) {
        NSMeapLogger.d("filePath :: " + filePath);
        // The destination is resolved before the download check, so the app's root folder is
        // created even when the downloaded file turns out to be missing.
        String toFilePath = getFilePath(context, mApp.getAppKey());
        // 复制压缩包到data目录
        if (NSMeapDownLoadUtil.checkAlreadyDownFile(filePath)
                && (NSMeapDownLoadUtil.getAlreadyDownLoadSize(filePath) > 0)) {
            File oldFile = null;
            File newFile = null;
            try {
                oldFile = new File(filePath);
                newFile = new File(toFilePath);
                if (newFile.exists()) {
                }
                NSMeapFileUtil.copyDirectory(oldFile, newFile);
                // 删除文件
                if (oldFile.exists()) {
                    NSMeapFileUtil.delete(oldFile);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            NSMeapLogger.e("下载的文件不存在或已被删除");
        }
    }

    /**
     * Unpacks into the app's temp folder (<appkey>/temp/), not its root; isTempAppInstalled looks
     * in this same folder.
     */
    public static void zipToPath(Context context, AppBean mApp, String zipPath) {
        String toFilePath = getTempFilePath(context, mApp.getAppKey());

        // 解压压缩包
        ZipUtil.unZipResourcePackage(zipPath, toFilePath);

    }

    /**
     * Builds <companyPath>/<userID>/light, with no trailing separator. For example, company path
     * "/sdcard/co" and user "u1" give "/sdcard/co/u1/light". Because the user ID is part of the
     * path, every derived app folder changes when the signed-in user changes.
     */
    public static String getLightAppPath(Context context) {
        String filePath = "";
        if (context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null) {
            return filePath;
        }
        filePath = UcFilePathUtil.getCompanyPath(context) + File.separator
                + UserUtils.getUserID(context) + "/light";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    /**
     * 获取应用文件根路径
     * 
     * @param context
     * @param appkey
     * @return
     */
    public static String getFilePath(Context context, String appkey) {
        String filePath = "";
        if (context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null) {
            return filePath;
        }
        // The trailing "/" lets callers append a file name directly, as in getFilePath(...) +
        // "main.xml". For example, appkey "abc" gives "/sdcard/co/u1/light/abc/".
        filePath = getLightAppPath(context) + File.separator + appkey + "/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    /**
     * 获取应用文件根路径
     * 
     * @param context
     * @param appkey
     * @return
     */
    public static String getFilePathWithout(Context context, String appkey) {
        String filePath = "";
        if (context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null) {
            return filePath;
        }
        // Produces the same path as getFilePathWithOut, with no trailing separator, so callers
        // must add File.separator before appending a file name.
        filePath = UcFilePathUtil.getCompanyPath(context) + File.separator
                + UserUtils.getUserID(context) + "/light" + File.separator + appkey;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    public static String getTempFilePath(Context context, String appkey) {
        String filePath = "";
        if (context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null) {
            return filePath;
        }
        // Gives <appkey>/temp/ with a trailing slash. For example, appkey "abc" gives
        // ".../light/abc/temp/". Because mkdirs also creates missing parents, the app root is
        // created too.
        filePath = UcFilePathUtil.getCompanyPath(context) + File.separator
                + UserUtils.getUserID(context) + "/light" + File.separator + appkey
                + "/temp/";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    /**
     * 获取应用文件根路径
     * 
     * @param context
     * @param appkey
     * @return
     */
    public static String getFilePathWithOut(Context context, String appkey) {
        String filePath = "";
        if (context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null) {
            return filePath;
        }
        // Produces the same path as getFilePath but without the trailing "/", for example
        // ".../light/abc".
        filePath = UcFilePathUtil.getCompanyPath(context) + File.separator
                + UserUtils.getUserID(context) + "/light" + File.separator + appkey;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    /**
     * 获取应用临时文件路径
     * 
     * @param context
     * @param appkey
     * @return
     */
    public static String getTempFilePathWithOut(Context context, String appkey) {
        String filePath = "";
        if (context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null) {
            return filePath;
        }
        // Same temp folder as getTempFilePath, but without the trailing separator.
        filePath = UcFilePathUtil.getCompanyPath(context) + File.separator
                + UserUtils.getUserID(context) + "/light" + File.separator + appkey
                + "/temp";
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    /**
     * Changes the passed bean before saving it: isReg becomes false, cache index becomes 2, and
     * status becomes "1", which openApp reads as not yet opened. Every non-null app gets a version
     * record. Only technology types "3" and "4" are also written to the app table, broadcast and
     * registered, so any other type ends with just the version row. A null app does nothing.
     */
    public static void saveCache(Context context, AppBean app) {
        NSMeapLogger.i("保存下载应用：：：........");
        if (app != null) {
            app.isReg = false;
            app.setCacheIndex(2);
            app.setStatus("1");
            // 插入到appbeanVersion表
            AppVersionBeanDao.saveOrUpdate(context, SwitchApp.appToVersion(app));
            if ("3".equals(app.getTechnologyType())) {// 保存轻应用，发送增加轻应用广播
                app.setInstalled(true);
                app.setUpgrade(0);
                AppBeanDao.saveOrUpdate(context, app);
                Intent addIntent = new Intent();
                addIntent.setAction(Constants.ACTION_LIGHT_ADD);
                addIntent.putExtra("appkey", app.getAppKey());
                context.sendBroadcast(addIntent);
                // 删除下载表数据
                String apkPath = FilePathUtil.getDefaultDataBasePath(context);
                NSMeapDownloadHelper.getInstance(context, apkPath)
                        .deleteDownLoadBeanByUrl(app.getAppUrl(), null);

                // Registration is asynchronous and returns at once. On success, updateRegInfo
                // looks the app up again; if the DAO returns the row just saved, only the
                // registration fields are updated and the main.xml check is skipped.
                lightAppReg(app, context);
            } else if ("4".equals(app.getTechnologyType())) {// 第三方url轻应用
                app.setInstalled(true);
                app.setUpgrade(0);
                // The save result is only logged; the broadcast and registration go ahead even if
                // it is false.
                boolean saved = AppBeanDao.saveOrUpdate(context, app);
                NSMeapLogger.d("应用插入数据库成功？" + saved);

                Intent addIntent = new Intent();
                addIntent.setAction(Constants.ACTION_LIGHT_ADD);
                addIntent.putExtra("appkey", app.getAppKey());
                context.sendBroadcast(addIntent);

                lightAppReg(app, context);

            }

        }
    }

    /**
     * 更新应用注册信息
     * 
     * @param context
     * @param app
     */
    public static void updateRegInfo(Context context, AppBean app) {
        // 先查数据库，存在则更新，不存在则保存并发送添加应用的广播
        AppBean appBean = AppBeanDao.getAppBean(context, app.getAppKey());
        // When the app is already stored, the stored copy is updated rather than the passed bean.
        // Only isReg and the cache index change, and no add broadcast is sent because listeners
        // already have the app.
        if (appBean != null) {// 更新轻应用注册信息
            appBean.setIsReg(true);
            appBean.setCacheIndex(2);
            AppBeanDao.saveOrUpdate(context, appBean);
        } else {

            // For an app not yet stored, the bean is saved and ACTION_LIGHT_ADD is broadcast
            // before validation. Listeners therefore see the app even if the main.xml check below
            // then clears it through unLegalApp.
            app.setIsReg(true);
            app.setCacheIndex(2);
            AppBeanDao.saveOrUpdate(context, app);

            Intent addIntent = new Intent();
            addIntent.setAction(Constants.ACTION_LIGHT_ADD);
            addIntent.putExtra("appkey", app.getAppKey());
            context.sendBroadcast(addIntent);

            // 校验是否合法轻应用
            if (app != null) {
                NSMeapRMADEAppManager appManger = NSMeapRMADEAppManager.getManager(context);
                // main.xml is read from the app's root folder. Any exception from parsing,
                // checking or saving falls to the catch, which clears the app the same way a
                // failed check does.
                String toFilePath = getFilePath(context, app.getAppKey()) + "main.xml";
                NSMeapLightApp lightApp = new NSMeapLightApp();
                try {
                    lightApp = appManger.parse(toFilePath);// 解析main.xml文件
                    ErrorMessage errorMessage = appManger.isLightApp(lightApp);
                    // The ErrorMessage returned by isLightApp decides between saving the parsed
                    // light app and removing the app.
                    boolean flag = errorMessage.isTrue();
                    if (flag) {
                        appManger.saveLightApp(lightApp);
                    } else {
                        MarketAppSettingsActivity.unLegalApp(context, app);// 清除数据
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MarketAppSettingsActivity.unLegalApp(context, app);// 清除数据
                }
            }
        }
    }

    /**
     * 注册轻应用
     * 
     * @param mApp
     * @param context
     */
    public static void lightAppReg(final AppBean mApp, final Context context) {
        // Posts a registration request for the app key and returns without waiting. On success,
        // the bean is marked registered in memory, ACTION_REG_ADD is broadcast, and updateRegInfo
        // persists the flag. On failure the outcome is only logged, so the bean stays unregistered
        // and the next open attempt tries again.
        AppRegRequest httpRequest = new AppRegRequest(context, mApp.getAppKey());
        httpRequest.setForce(true);
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
                @Override
                public void onSuccess(int requestTag, Header[] headers, Object data) {
                    super.onSuccess(requestTag, headers, data);
                    // This sets the flag only on the in-memory bean; it reaches the database
                    // through updateRegInfo below.
                    mApp.setIsReg(true);
                    NSMeapLogger.e("light app reg seccess......................");
                    Intent intent = new Intent();
                    intent.setAction(Constants.ACTION_REG_ADD);
                    // This broadcast carries the key under INTENT_APPKEY ("intent_appkey"), while
                    // ACTION_LIGHT_ADD uses the literal "appkey", so receivers must read the
                    // matching extra.
                    intent.putExtra(Constants.INTENT_APPKEY, mApp.getAppKey());
                    context.sendBroadcast(intent);

                    // 保存注册信息
                    if (mApp != null) {
                        updateRegInfo(context, mApp);
                    }

                }

                @Override
                public void onFailure(Exception exception, String respone) {
                    super.onFailure(exception, respone);
                    NSMeapLogger.e("light app reg failure......................");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销轻应用
     * 
     * @param key
     * @param context
     */
    public static void appUnReg(final String key, final Context context) {
        // Sends an unsubscribe call with topic = key to the server host read from the manifest
        // meta-data MEAP_SERVER_HOST. The response is passed to the base handler and otherwise
        // ignored, and nothing local changes.
        NSMeapHttpRequest httpRequest = NSMeapHttpRequest.get();
        String url = (String) AppUtil.getAppMetaData(context, "MEAP_SERVER_HOST");
        httpRequest.setUrl(url);
        httpRequest.setForce(true);
        NSMeapHttpRequest.RequestHead head = httpRequest.getHead();
        head.setInteface("com.alritro.meap.api.basic.service.IReg");
        head.setMethod("unsubscribe");
        NSMeapHttpRequest.RequestBody body = httpRequest.getBody();
        body.putParameter("topic", key);
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest, context) {
                @Override
                public void onSuccess(int requestTag, Header[] headers, Object data) {
                    super.onSuccess(requestTag, headers, data);

                }

                @Override
                public void onFailure(Exception exception, String respone) {
                    super.onFailure(exception, respone);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开应用
     * 
     * @param context
     * @param info
     */
    public static void openApp(Context context, AppBean info) {
        // On the first open, a status of "1" becomes "2"; the change is written to the database
        // and ACTION_APP_IS_OPENED is broadcast. A database error is only printed, and the launch
        // still goes ahead.
        if (info == null) {
            NSMeapLogger.e("要打开的appbean为空");
        } else {
            // An empty status, or any value other than "1", skips the update, so the opened
            // broadcast fires at most once per app.
            if (!TextUtils.isEmpty(info.getStatus())) {
                if ("1".equals(info.getStatus())) {// 未打开
                    info.setStatus("2");// 置为打开
                    try {
                        SingleDB.getInstance(context).update(info);// 更新打开状态
                        // 发送广播刷新未开应用列表
                        Intent intent = new Intent();
                        intent.setAction(Constants.ACTION_APP_IS_OPENED);
                        intent.putExtra(Constants.APPKEY, info.getAppKey());
                        context.sendBroadcast(intent);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Types "3" and "4" start through LightManager. Any other type is launched as an
            // Android package, with the app key used as the package name. An unregistered app of
            // any type only triggers registration and is not launched.
            if ("3".equals(info.getTechnologyType())) {
                if (info.isReg()) {
                    AppInstalledUtil.startAppByAppBean(context, info);
                } else {
                    lightAppReg(info, context);
                }

            } else if ("4".equals(info.getTechnologyType())) {// 第三方url轻应用
                if (info.isReg()) {
                    AppInstalledUtil.startAppByAppBean(context, info);
                } else {
                    lightAppReg(info, context);
                }
            } else {
                if (info.isReg()) {
                    AppInstalledUtil.startAppByPackageName(context, info.getAppKey());
                } else {
                    lightAppReg(info, context);
                }
            }
        }

    }

    /**
     * 打开应用
     * 
     * @param context
     * @param info
     * @param message
     */
    public static void openAppWithMessage(Context context, AppBean info,
            MessageContentBean message) {
        // Follows the same dispatch as openApp, but the opened-status update is not done here. The
        // message reaches only type "3" and "4" apps; package launches drop it.
        if (info == null) {
            NSMeapLogger.e("要打开的appbean为空");
        } else {
            if ("3".equals(info.getTechnologyType())) {
                if (info.isReg()) {
                    AppInstalledUtil.startAppByAppBeanWithMessage(context, info, message);
                } else {
                    lightAppReg(info, context);
                }

            } else if ("4".equals(info.getTechnologyType())) {// 第三方url轻应用
                if (info.isReg()) {
                    AppInstalledUtil.startAppByAppBeanWithMessage(context, info, message);
                } else {
                    lightAppReg(info, context);
                }
            } else {
                if (info.isReg()) {
                    AppInstalledUtil.startAppByPackageName(context, info.getAppKey());
                } else {
                    lightAppReg(info, context);
                }
            }
        }

    }

    /**
     * 打开应用
     * 
     * @param context
     * @param info
     * @param nsMeapIntent
     */
    public static void openAppWithNSMeapIntent(Context context, AppBean info,
            NSMeapIntent nsMeapIntent) {
        // Follows the same dispatch as openAppWithMessage, passing the NSMeapIntent to type "3"
        // and "4" apps; package launches ignore it.
        if (info == null) {
            NSMeapLogger.e("要打开的appbean为空");
        } else {
            if ("3".equals(info.getTechnologyType())) {
                if (info.isReg()) {
                    AppInstalledUtil.startAppByAppBeanWithNSMeapIntent(context, info,
                            nsMeapIntent);
                } else {
                    lightAppReg(info, context);
                }

            } else if ("4".equals(info.getTechnologyType())) {// 第三方url轻应用
                if (info.isReg()) {
                    AppInstalledUtil.startAppByAppBeanWithNSMeapIntent(context, info,
                            nsMeapIntent);
                } else {
                    lightAppReg(info, context);
                }
            } else {
                if (info.isReg()) {
                    AppInstalledUtil.startAppByPackageName(context, info.getAppKey());
                } else {
                    lightAppReg(info, context);
                }
            }
        }

    }

    /**
     * 检查应用是否安装
     */
    public static boolean checkInstalled(Context context, AppBean info) {
        // Decides the check by the bean's technology type. Type "3" requires main.xml in the app
        // root, which also creates that folder. Type "4" requires a database row. Any other type
        // requires an installed package whose name is the app key. The initial true is always
        // overwritten.
        boolean flag = true;
        if ("3".equals(info.getTechnologyType())) {// 轻应用
            flag = AppInstalledUtil.isAppInstalled(context, info.getAppKey(),
                    Constants.MAIN);
        } else if ("4".equals(info.getTechnologyType())) {// url轻应用
            flag = AppBeanDao.isExists(context, info);
        } else {
            flag = AppInstalledUtil.isAppInstalled(context, info.getAppKey());
        }
        return flag;
    }

    /**
     * 打开应用详情(只带应用 key, 详情页向服务端查询)
     */
    public static void openAppDetail(Activity activity, String appKey, String title) {
        // Only the key is passed, under "appkey"; the detail screen has to load everything else
        // itself.
        Intent intent = new Intent(activity, AppDetailActivity.class);
        intent.putExtra("appkey", appKey);
        AppManager.getAppManager().startActivity(activity, intent, title);
    }

    /**
     * 扫描二维码后打开应用详情
     */
    public static void openAppDetailFromQR(Activity activity, String appKey, String title) {
        Intent intent = new Intent(activity, AppDetailActivity.class);
        intent.putExtra("appkey", appKey);
        // The "is_from_qr" extra matches Constants.IS_FROM_QR.
        intent.putExtra("is_from_qr", true);
        AppManager.getAppManager().startActivity(activity, intent, title);
    }

    /**
     * 打开应用详情(带应用 bean, 先检查安装状态)
     */
    public static void openAppDetailWithCheck(Activity activity, AppBean appBean, String title) {
        // The installed flag is written onto the caller's bean before the bean is sent as the
        // "AppInfo" extra, so the caller sees the change as well.
        appBean.setInstalled(checkInstalled(activity, appBean));
        Intent intent = new Intent(activity, AppDetailActivity.class);
        intent.putExtra("AppInfo", appBean);
        AppManager.getAppManager().startActivity(activity, intent, title);
    }
}
