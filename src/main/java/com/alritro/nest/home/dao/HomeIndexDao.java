/*
 * Persists HomeIndexBean rows in SingleDB and returns them either as a list or as a map from app
 * key to sort position. getAllHomeIndexMap builds on getAllHomeIndexBean. saveAllData replaces the
 * whole table by deleting every row before writing.
 */
package com.alritro.nest.home.dao;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.alritro.nest.home.bean.HomeIndexBean;
import com.alritro.nest.market.dao.SingleDB;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeIndexDao {

	/**
	 * 获得所有数据
	 * @param context
	 * @return
	 */
	public static List<HomeIndexBean> getAllHomeIndexBean(Context context) {
		List<HomeIndexBean> list = null;
		try {
			list = SingleDB.getInstance(context).findAll(HomeIndexBean.class);
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 各应用的排序位置, 以 appkey 为键; 没有数据时为空
	 */
	public static Map<String, Integer> getAllHomeIndexMap(Context context) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		List<HomeIndexBean> list = getAllHomeIndexBean(context);
		// A null list from a failed read yields an empty map rather than null.
		if (list != null) {
			for (HomeIndexBean bean : list) {
				// If two beans share an app key, the later one's index wins, because put
				// overwrites the earlier entry.
				map.put(bean.getAppkey(), bean.getAppIndex());
			}
		}
		return map;
	}

	/**
	 * 删除所有数据
	 * @param context
	 */
	public static void deleteAll(Context context){
		try {
			SingleDB.getInstance(context).deleteAll(HomeIndexBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 保存或者更新所有数据
	 * @param context
	 * @param data
	 */
	public static void saveAllData(Context context,List<HomeIndexBean> data){
		// Every existing row is removed before the write, so a failed save leaves the table empty
		// rather than holding old data.
		deleteAll(context);
		try {
			SingleDB.getInstance(context).saveOrUpdateAll(data);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
}
