/*
 * Dispatches numeric push command codes. Some codes build a dedicated command object and pass it
 * the business key, while others forward or read the incoming Intent. One shared instance is
 * created lazily by getInstance, and any code not listed falls through to the default branch and
 * does nothing.
 */
package com.alritro.nest.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alritro.nest.NSIMService;
import com.alritro.nest.market.activity.MarketAppSettingsActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;

public class MessageCommandUtils {

	private static MessageCommandUtils utils;
	
	private MessageCommandUtils() {
		
	}
	
	public static MessageCommandUtils getInstance() {
		if (utils == null) {
			utils = new MessageCommandUtils();
		}
		return utils;
	}
	
	/**
	 * broadcast may be null. In that case codes 70002, 70009, 70010 and 70011 do nothing, and the
	 * remaining codes never read it.
	 */
	public void doCommand(Context context, String businessKey, int command, Intent broadcast) {
		switch (command) {
		case 70001:// 更新组织
			MessageCommandUpdateConfig updateConfig = new MessageCommandUpdateConfig();
			updateConfig.executeCommand(context, businessKey);
			break;
		case 70002:// 重置密码
			if (broadcast != null) {
				// The incoming Intent is reused, so all of its extras travel with the new action.
				broadcast.setAction("com.alritro.nest.login.activity.MainAppActivity.REST_PASSWORD");
				context.sendBroadcast(broadcast);
			}
			break;
		case 70004:// 	获取定位信息
			MessageCommandGetLocate getLocate = new MessageCommandGetLocate();
			getLocate.executeCommand(context, businessKey);
			break;
		case 70006:// 清除数据
			MessageCommandClearData clearData = new MessageCommandClearData();
			clearData.executeCommand(context, businessKey);
			break;
		case 70007:// ID锁定
			MessageCommandLockId lockId = new MessageCommandLockId();
			lockId.executeCommand(context, businessKey);
			break;
		case 70009:// 登录其他设备
			if (broadcast != null) {
				String tenantId = NSIMService.getInstance(context).getCompanyId();
				String userId = NSIMService.getInstance(context).getAccountUser();
				// The Intent is forwarded only when both the tenantId and userId extras equal the
				// logged-in company and account. For example, the same tenant with a different
				// userId sends nothing, so a notice for another account is dropped.
				if (tenantId.equals(broadcast.getStringExtra("tenantId")) && userId.equals(broadcast.getStringExtra("userId"))) {
					broadcast.setAction("com.alritro.nest.login.activity.MainAppActivity.LOGINONOTHERDEVICE");
					context.sendBroadcast(broadcast);					
				}
			}
			break;
		case 70010:// 应用卸载
			if (broadcast != null) {
				String appKey = broadcast.getStringExtra("appKey");
				if (!TextUtils.isEmpty(appKey)) {
					// The app record is looked up in the local store by appKey before
					// uninstalling. An empty or missing appKey skips the uninstall entirely.
					AppBean app = AppBeanDao.getAppBean(context, appKey);
					MarketAppSettingsActivity.unInstallApp(context, app);
				}
			}
			break;
		case 70011:// 应用发布与升级
			// As with 70010, a missing broadcast or an empty appKey extra means no release or
			// upgrade command is created.
			if (broadcast != null && !TextUtils.isEmpty(broadcast.getStringExtra("appKey"))) {
				new MessageCommandReleaseAndUpgradeApp().executeCommand(context, broadcast.getStringExtra("appKey"));
			}
			break;
		default:
			break;
		}
	}
}
