/*
 * Stores app category records (AppTypeBean), keyed by category id, through SingleDB's shared
 * handle, which is fetched anew on each call. Failures are printed and reported as false, null or
 * a count of 0. A caller therefore cannot tell an error from an empty table. deleteAllData and
 * saveOrUpadteAll work on the whole table, while the other methods act on one record.
 */
package com.alritro.nest.market.dao;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.alritro.nest.market.bean.AppTypeBean;

import java.util.List;

public class AppTypeDao {
	public static boolean saveOrUpdate(Context context, AppTypeBean bean) {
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
			SingleDB.getInstance(context).deleteById(AppTypeBean.class, key);
			isSuccess = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public static boolean deleteAppTypeBean(Context context, AppTypeBean bean) {
		boolean isSuccess = false;
		try {
			SingleDB.getInstance(context).delete(bean);
			isSuccess = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public static AppTypeBean getAppTypeBean(Context context, String key) {
		AppTypeBean bean = null;
		try {
			bean = SingleDB.getInstance(context)
					.findById(AppTypeBean.class, key);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return bean;
	}

	public static boolean isExists(Context context, AppTypeBean b) {
		boolean isExist = false;
		if (b != null) {
			// Existence is checked by category id only; the bean's other fields are ignored.
			AppTypeBean bean = getAppTypeBean(context, b.getCategoryId());
			if (bean != null) {
				isExist = true;
			}
		}
		return isExist;
	}

	public static List<AppTypeBean> getAllAppTypeBean(
			Context context) {
		// Null, not an empty list, if the query throws.
		List<AppTypeBean> button = null;
		try {
			button = SingleDB.getInstance(context).findAll(AppTypeBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return button;
	}

	/**
	 * 获取数据库中的行数
	 * 
	 * @param context
	 * @return
	 */
	public static long getCount(Context context) {
		long count = 0;
		try {
			// Stays 0 if counting throws, the same value an empty table gives.
			count = SingleDB.getInstance(context).count(AppTypeBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 删除全部数据
	 * 
	 * @param context
	 * @return
	 */
	public static boolean deleteAllData(Context context) {
		boolean isSuccess = false;
		try {
			// Removes every category row in one call; isSuccess means only that no DbException was
			// raised.
			SingleDB.getInstance(context).deleteAll(AppTypeBean.class);
			isSuccess = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 保存全部数据
	 * 
	 * @param context
	 * @param appAppTypeBeans
	 * @return
	 */
	public static boolean saveOrUpadteAll(
			Context context, List<AppTypeBean> appAppTypeBeans) {
		boolean isSuccess = false;
		// A null list skips the database and returns false. An empty list still goes to the
		// library and returns true unless it throws.
		if (appAppTypeBeans != null) {
			try {
				SingleDB.getInstance(context).saveOrUpdateAll(appAppTypeBeans);
				isSuccess = true;
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
}
