/*
 * Static helpers over the shared StatisticsBaseDao handle for StatisticsBean rows. Each one
 * catches DbException, prints it and returns a default: null from getAllItem, 0 from getCount,
 * nothing from the others.
 */
package com.alritro.nest.statistics.dao;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.alritro.nest.statistics.bean.StatisticsBean;

import java.util.List;

public class StatisticsDao {

	public static void saveOrUpdate(Context ctx, StatisticsBean bean) {
		try {
			StatisticsBaseDao.getInstance(ctx).saveOrUpdate(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static List<StatisticsBean> getAllItem(Context ctx) {
		// Stays null if findAll throws, so callers must check for null.
		List<StatisticsBean> byAppkeyAll = null;
		try {
			byAppkeyAll = StatisticsBaseDao.getInstance(
					ctx).findAll(StatisticsBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return byAppkeyAll;
	}

	public static void deteleByBean(Context ctx, List<StatisticsBean> byAppkeyAll) {
		try {
			int _size = byAppkeyAll == null ? 0 : byAppkeyAll.size();
			// A null or empty list does nothing. Beans are deleted one by one, so an exception
			// stops the rest and leaves earlier deletions done.
			if (byAppkeyAll != null && _size >= 1) {
				for (int i = 0; i < _size; i++) {
					StatisticsBaseDao.getInstance(ctx).delete(
							byAppkeyAll.get(i));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteAll(Context ctx) {
		try {
			StatisticsBaseDao.getInstance(ctx).deleteAll(StatisticsBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static int getCount(Context ctx) {
		int count = 0;
		try {
			SqlInfo sqlInfo = new SqlInfo(
					"select COUNT(*) as 'count' from StatisticsBean");
			DbModel findDbModelFirst = StatisticsBaseDao.getInstance(ctx)
					.findDbModelFirst(sqlInfo);
			// COUNT(*) always yields one row, read back through the "count" alias.
			count = findDbModelFirst.getInt("count");
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

}
