/*
 * Opens an app by key: looks up the locally recorded AppBean, requires it to be installed, and
 * opens it; otherwise MarketFragment opens the app's detail page for download. The three entry
 * points differ only in passing a message to the opened app and in using the QR-specific detail
 * route.
 */
package com.alritro.nest.market.utils;

import android.app.Activity;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.MarketFragment;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.message.model.MessageContentBean;

/**
 * 按 appKey 打开应用：本地已安装则直接打开，否则进入应用详情界面下载安装
 */
public class QROpenAppUtil {

    /**
     * 本地已安装（且已记录）的应用，未安装时返回 null
     */
    private static AppBean getInstalledApp(Activity context, String appKey) {
        // A stored record alone is not enough; checkInstalled must also pass, so a recorded but
        // removed app goes to the detail page.
        AppBean app = AppBeanDao.getAppBean(context, appKey);
        if (app != null && AppBeanOperate.checkInstalled(context, app)) {
            return app;
        }
        return null;
    }

    public static void openApp(Activity context, String appKey, String title) {
        AppBean app = getInstalledApp(context, appKey);
        if (app != null) {
            AppBeanOperate.openApp(context, app);
        } else {
            // Only this entry point logs the fallback.
            NSMeapLogger.i("应用未安装，进入详情 :: " + appKey);
            MarketFragment.goAppDeailActivity(context, appKey, title);
        }
    }

    public static void openAppFromQR(Activity context, String appKey, String title) {
        AppBean app = getInstalledApp(context, appKey);
        if (app != null) {
            AppBeanOperate.openApp(context, app);
        } else {
            // The QR entry uses the detail route made for scanned codes.
            MarketFragment.goAppDeailActivityFromQR(context, appKey, title);
        }
    }

    public static void openAppWithMessage(Activity context, String appKey, String title,
            MessageContentBean message) {
        AppBean app = getInstalledApp(context, appKey);
        if (app != null) {
            // The message reaches only an installed app; on the detail path it is not forwarded.
            AppBeanOperate.openAppWithMessage(context, app, message);
        } else {
            MarketFragment.goAppDeailActivity(context, appKey, title);
        }
    }
}
