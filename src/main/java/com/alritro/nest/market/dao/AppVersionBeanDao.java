/*
 * Stores app version records (AppVersionBean), keyed by app key, through SingleDB's shared handle,
 * following the same pattern as the other DAOs. Database errors are printed and become false or
 * null. changeShow and isExists first read a record with getAppVersionBean and act only if one is
 * found.
 */
package com.alritro.nest.market.dao;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.alritro.nest.market.bean.AppVersionBean;

import java.util.List;

public class AppVersionBeanDao {
	public static boolean saveOrUpdate(Context context, AppVersionBean bean) {
		boolean isSuccess = false;
		try {
			SingleDB.getInstance(context).saveOrUpdate(bean);
			isSuccess = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public static boolean deleteByKey(Context context, String key) {
		boolean isSuccess = false;
		try {
			SingleDB.getInstance(context).deleteById(AppVersionBean.class, key);
			isSuccess = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public static boolean deleteAppVersionBean(Context context,
			AppVersionBean bean) {
		boolean isSuccess = false;
		try {
			SingleDB.getInstance(context).delete(bean);
			isSuccess = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public static AppVersionBean getAppVersionBean(Context context, String key) {
		AppVersionBean bean = null;
		try {
			bean = SingleDB.getInstance(context)
					.findById(AppVersionBean.class, key);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public static boolean changeShow(Context context, String key, int flag) {
		boolean isSuccess = false;
		// A key with no stored record leaves the database untouched and returns false, so this
		// only edits the flag and never inserts.
		AppVersionBean bean = getAppVersionBean(context, key);
		if (bean != null) {
			bean.setIsShow(flag);
			try {
				SingleDB.getInstance(context).update(bean);
				isSuccess = true;
			} catch (DbException e) {
				e.printStackTrace();
			}

		}
		return isSuccess;
	}

	public static boolean isExists(Context context, AppVersionBean b) {
		boolean isExist = false;
		if (b != null) {
			// Looks up by the bean's app key, so a stored row with the same key but different
			// fields still counts as existing.
			AppVersionBean bean = getAppVersionBean(context, b.getAppKey());
			if (bean != null) {
				isExist = true;
			}
		}
		return isExist;
	}

	public static List<AppVersionBean> getAllAppVersionBean(
			Context context) {
		// Null, not an empty list, if the query throws.
		List<AppVersionBean> button = null;
		try {
			button = SingleDB.getInstance(context).findAll(AppVersionBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return button;
	}
}
