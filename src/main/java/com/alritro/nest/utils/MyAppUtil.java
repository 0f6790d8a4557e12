/*
 * Reads the locally stored app list, counts the entries marked for display, and reconciles a
 * freshly fetched app list against the local one by app key. checkAndReplace drops fetched apps
 * that are already stored locally. checkAndReplaceUpdate copies the local registration, install,
 * show and status flags onto matching fetched entries, and sets an upgrade flag when
 * compareVersion finds the fetched version higher. Both reconciling methods change the list they
 * receive and return it, and neither uses its context argument.
 */
package com.alritro.nest.utils;

import android.content.Context;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyAppUtil {
	/**
	 * 从数据库取出我的应用列表
	 * 
	 * @param context
	 */
	public synchronized static List<AppBean> getMyAppFromDB(Context context) {
		// The stored list is reversed in place, so callers get it back to front. A null result
		// becomes an empty list, so this method never returns null.
		List<AppBean> apps = AppBeanDao.getAllAppBean(context);
		if (apps != null) {
			Collections.reverse(apps);// 列表倒置
			NSMeapLogger.i("apps.size() :: " + apps.size());
		} else {
			apps = new ArrayList<AppBean>();
		}
		return apps;
	}

	public static int getHomeAppCount(Context context){
		int count = 0;
		// Only entries whose isShow equals 1 are counted, and null entries are skipped.
		List<AppBean> allApps = getMyAppFromDB(context);
		if (allApps != null) {
			for (int i = 0; i < allApps.size(); i++) {
				AppBean ab = allApps.get(i);
				if (ab != null) {
					if (ab.getIsShow() == 1) {
						count ++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * 检测替换已经在我的应用中的应用
	 * 
	 * @param netApps
	 *            :网络请求应用
	 * @param myApps
	 *            :本地保存的应用
	 * @param context
	 * @return : 修改过后的网络应用列表
	 */
	public static List<AppBean> checkAndReplace(List<AppBean> netApps,
			List<AppBean> myApps, Context context) {
		if (myApps != null && netApps != null) {
			for (AppBean myApp : myApps) {
				for (int i = 0; i < netApps.size(); i++) {
					AppBean appBean = netApps.get(i);
					if (myApp.getAppKey().equals(appBean.getAppKey())) {
						// 如果我的应用中的应用在列表中出现，那删除列表中的这个应用
						netApps.remove(appBean);
						// Removing an entry shifts the later entries left, so i steps back to
						// check the entry now at the same index. For example, removing index 2 of
						// five entries moves the old index 3 to index 2.
						i--;
					}
				}
			}

		}
		return netApps;
	}
	
	/**
	 * 检测替换已经在我的应用中,更新标识
	 * 
	 * @param netApps
	 *            :网络请求应用
	 * @param myApps
	 *            :本地保存的应用
	 * @param context
	 * @return : 修改过后的网络应用列表
	 */
	public static List<AppBean> checkAndReplaceUpdate(List<AppBean> netApps,
			List<AppBean> myApps, Context context) {
		if (myApps != null && netApps != null) {
			for (AppBean myApp : myApps) {
				for (AppBean appBean : netApps) {
					if (myApp.getAppKey().equals(appBean.getAppKey())) {
						String appNumber = appBean.getAppVersion();
						appBean.getAppUrl();
						appBean.setIsReg(myApp.isReg());
						appBean.setInstalled(myApp.isInstalled());
						appBean.setIsShow(myApp.getIsShow());
						appBean.setStatus(myApp.getStatus());
						// The upgrade flag is only ever set to 1 here, never cleared. A failure in
						// the comparison is caught and printed, so the remaining apps still get
						// processed.
						try {
							//如果appBean的版本号与myapp的版本号不一样并且appBean的版本号大于myApp的版本号的话就说明需要更新
							if (!appNumber.equals(myApp.getAppVersion())
									&& appNumber != null
									&& myApp.getAppVersion() != null
									&&compareVersion(appNumber, myApp
											.getAppVersion()) > 0) {
								appBean.setUpgrade(1);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
		return netApps;
	}


	/**
	 * 功能说明: 
	 *  比较两个版本号
	 * @param version1 第一个版本号
	 * @param version2 第二个版本号
	 * @return version1大于version2：正数 相等：0 小于：负数
	 * @throws Exception 
	 */
	public static int compareVersion(String version1, String version2) throws Exception {
		if (version1 == null || version2 == null) {
			throw new Exception("compareVersion error:" + "illegal params.");
		}
		String[] versionArray1 = version1.split("\\.");// 注意此处为正则匹配，不能用.；将字符串分割为数组
		String[] versionArray2 = version2.split("\\.");
		int idx = 0;
		int minLength = Math.min(versionArray1.length, versionArray2.length);// 获取最小长度值
		int diff = 0;
		// Each dot-separated segment is compared first by length and then by characters, so for
		// digit strings without leading zeros the longer one is larger. For example, "1.10"
		// against "1.9": segment 0 is equal, then lengths 2 against 1 give diff 1.
		while (idx < minLength
				&& (diff = versionArray1[idx].length() - versionArray2[idx].length()) == 0// 先比较长度
				&& (diff = versionArray1[idx].compareTo(versionArray2[idx])) == 0) {// 再比较字符
			++idx;
		} 
		// 如果已经分出大小，则直接返回，如果未分出大小，则再比较位数，有子版本的为大；
		diff = (diff != 0) ? diff : versionArray1.length - versionArray2.length;
		return diff;
	}

}
