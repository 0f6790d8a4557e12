/*
 * Keeps the market's stored app records in step with package install and uninstall broadcasts. An
 * install removes the downloaded file named after the package and its download entry, marks the
 * stored version record installed, saves it, broadcasts action_light_add and registers the app. A
 * real uninstall of another package logs a statistics event, deletes the record, broadcasts
 * action_reg_delete and unregisters the app.
 */
package com.alritro.nest.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppVersionBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.dao.AppVersionBeanDao;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.FileSafeDelete;
import com.alritro.nest.market.utils.SwitchApp;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.nest.utils.ToastUtils;

import java.io.File;

public class AppInstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.getPackageManager();
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			String packageName = intent.getData().getSchemeSpecificPart();
			ToastUtils.shortShowStr(context, "安装成功" + packageName);
			NSMeapLogger.e("..............\u5b89\u88c5\u6210\u529f\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
			String apkPath = FilePathUtil.getDefaultDownLoadPath(context) + File.separator
					+ packageName;
			NSMeapLogger.i("apkPath :: " + apkPath);
			if (!TextUtils.isEmpty(apkPath)) {
				File file = new File(apkPath);
				if (file.exists()) {
					FileSafeDelete.deleteFile(file);
				}
			}
			AppVersionBean appVersionBean = AppVersionBeanDao.getAppVersionBean(context,
					packageName);
			if (appVersionBean != null) {
				// The download entry is removed by the version's URL, so this step is skipped when
				// no URL is stored.
				if (appVersionBean.getAppUrl() != null && !TextUtils.isEmpty(apkPath)) {
					NSMeapDownloadHelper.getInstance(context,
							FilePathUtil.getDefaultDataBasePath(context))
							.deleteDownLoadBeanByUrl(appVersionBean.getAppUrl(), null);
				}
				appVersionBean.setCacheIndex(2);
				// These flags are saved below through SwitchApp.versionApp, which converts the
				// version record into the app form used by both the database update and the
				// registration.
				appVersionBean.setInstalled(true);
				// 清空升级标志位
				appVersionBean.setUpgrade(0);
				appVersionBean.setStatus("1");
				// 更新数据库
				AppBeanDao.saveOrUpdate(context, SwitchApp.versionApp(appVersionBean));
				// 更新内存list
				Intent intentrecereg = new Intent();
				intentrecereg.setAction("action_light_add");
				intentrecereg.putExtra("appkey", appVersionBean.getAppKey());
				context.sendBroadcast(intentrecereg);
				// 注册服务
				AppBeanOperate.lightAppReg(SwitchApp.versionApp(appVersionBean), context);
			}
		}
		// EXTRA_REPLACING is true when a removal is part of an update of the same package, so
		// records are kept in that case and only a real uninstall clears them.
		if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			String packageName = intent.getData().getSchemeSpecificPart();
			ToastUtils.shortShowStr(context, "卸载成功" + packageName);
			// The host app's own package is ignored, so uninstall bookkeeping is done only for
			// other apps.
			if (!context.getPackageName().equals(packageName)) {
				AppBean appBean = AppBeanDao.getAppBean(context, packageName);
				if (appBean != null) {
					// The statistics entry is written only when a record exists, since it needs
					// the stored app name; deletion, the broadcast and unregistration still run
					// either way.
					StatisticsLog.getInstance(context).i(
							OperateCategoryConstant.UNINSTALL_NATIVE_APP, "", "",
							packageName + "&&&" + appBean.getAppName());
				}
				// 删除数据库
				AppBeanDao.deleteByKey(context, packageName);
				// 发广播通知页面更新
				Intent intentrecedel = new Intent();
				intentrecedel.setAction("action_reg_delete");
				intentrecedel.putExtra("appkey", packageName);
				context.sendBroadcast(intentrecedel);
				// 注销服务
				AppBeanOperate.appUnReg(packageName, context);
			}
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
			intent.getData().getSchemeSpecificPart();
		}

	}
}
