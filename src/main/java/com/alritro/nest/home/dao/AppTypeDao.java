/*
 * Keeps the AppTypeBean table in SingleDB as a snapshot that is replaced as a whole. saveAllData
 * clears the table through deleteAll and then writes the new list. getAppTypeBean reads every row
 * back, or null if the query throws.
 */
package com.alritro.nest.home.dao;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.alritro.nest.market.bean.AppTypeBean;
import com.alritro.nest.market.dao.SingleDB;

import java.util.List;

public class AppTypeDao {

	/**
	 * 获得所有数据
	 * @param context
	 * @return
	 */
	public static List<AppTypeBean> getAppTypeBean(Context context) {
		List<AppTypeBean> data = null;

		try {
			data = SingleDB.getInstance(context).findAll(AppTypeBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	
		return data;
	}
	
	/**
	 * 删除所有数据
	 * @param context
	 */
	public static void deleteAll(Context context){
		try {
			SingleDB.getInstance(context).deleteAll(AppTypeBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存或者更新所有数据
	 * @param context
	 * @param data
	 */
	public static void saveAllData(Context context,List<AppTypeBean> data){
		// Clearing first drops rows that are not in data; if the later write throws, the table is
		// left empty.
		deleteAll(context);
		try {
			SingleDB.getInstance(context).saveOrUpdateAll(data);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
