/*
 * Static wrappers around SingleDB.getInstance(context) that turn each DbException into a printed
 * stack trace and a fallback result: false, null or 0. BridgePluginBean rows are saved, deleted
 * and found by id. AppTypeBean rows are listed, counted, deleted and saved in bulk.
 */
package com.alritro.nest.plugin.dao;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.plugin.bridge.bean.BridgePluginBean;

import java.util.List;

public class PluginDao {
	/**
	 * True only when saveOrUpdate completed without a DbException.
	 */
	public static boolean saveOrUpdate(Context context, BridgePluginBean bean) {
		boolean result = false;
		try {
			SingleDB.getInstance(context).saveOrUpdate(bean);
			result = true;
		} catch (DbException e) {

			e.printStackTrace();
		}
		return result;

	}

	public static boolean deleteByKey(Context context, String key) {
		boolean result = false;
		try {
			SingleDB.getInstance(context).deleteById(BridgePluginBean.class,
					key);
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;

	}

	public static boolean deleteAppTypeBean(Context context,
			AppTypeBean AppTypeBean) {
		boolean result = false;
		try {
			SingleDB.getInstance(context).delete(AppTypeBean);
			result = true;
		} catch (DbException e) {

			e.printStackTrace();
		}
		return result;

	}

	/**
	 * The package name is used as the row id; a DbException yields null.
	 */
	public static BridgePluginBean getBridgePluginBean(Context context, String packageName) {
		BridgePluginBean bean = null;
		try {
			bean = SingleDB.getInstance(context).findById(
					BridgePluginBean.class, packageName);
		} catch (DbException e) {

			e.printStackTrace();
		}
		return bean;

	}

	/**
	 * Returns null rather than an empty list when the query throws.
	 */
	public static List<AppTypeBean> getAllAppTypeBean(Context context) {
		List<AppTypeBean> beans = null;
		try {
			beans = SingleDB.getInstance(context).findAll(AppTypeBean.class);
		} catch (DbException e) {

			e.printStackTrace();
		}
		return beans;

	}

	/**
	 * A DbException also yields 0, so a failed count looks like an empty table.
	 */
	public static long getCount(Context context) {
		long result = 0;
		try {
			result = SingleDB.getInstance(context).count(AppTypeBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;

	}

	public static boolean deleteAllData(Context context) {
		boolean result = false;
		try {
			SingleDB.getInstance(context).deleteAll(AppTypeBean.class);
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * A null list returns false without touching the database.
	 */
	public static boolean saveOrUpadteAll(Context context,
			List<AppTypeBean> beans) {
		boolean result = false;
		try {
			if (beans != null) {
				SingleDB.getInstance(context).saveOrUpdateAll(beans);
				result = true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;

	}
}
