/*
 * Keeps installed-app records (AppBean), keyed by app key, through the shared DbUtils handle from
 * SingleDB. Each method fetches that handle anew, so it follows whatever database path SingleDB
 * currently uses. A DbException is printed and turned into false or null instead of being thrown.
 * changeShow, changeEnforce and isExists build on getAppBean and getAllAppBean: they read records
 * first and then update them in place.
 */
package com.alritro.nest.market.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.bean.AppBean;

import java.util.ArrayList;
import java.util.List;

public class AppBeanDao{

	public static boolean saveOrUpdate(Context context, AppBean bean) {
		boolean isSuccess = false;
		try {
			SingleDB.getInstance(context).saveOrUpdate(bean);
			isSuccess = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public static boolean deleteByKey(Context context, String key){
		boolean isSuccess = false;
		try {
			SingleDB.getInstance(context).deleteById(AppBean.class, key);
			isSuccess = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public static boolean deleteAppBean(Context context, AppBean bean){
		boolean isSuccess = false;
		try {
			SingleDB.getInstance(context).delete(bean);
			isSuccess = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	public static AppBean getAppBean(Context context, String key) {
		AppBean bean = null;
		try {
			NSMeapLogger.d("获取安装应用。。。。");
			bean = SingleDB.getInstance(context).findById(AppBean.class, key);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return bean;
	}
	

	/***
	 * 改变应用显示列表及桌面列表状态位标识，如果请求参数key指定的bean存在，
	 * 则改变该bean的值，否则不处理
	 * */
	public static boolean changeShow(Context context, String key, int flag) {
		boolean isSuccess = false;
		// Reading first means a missing key changes nothing and returns false; no row is created.
		AppBean bean = getAppBean(context, key);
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
	
	/***
	 * 改变强制安装状态位标识：先清除所有本地应用的标识，
	 * 再把key出现在apps中的应用标为强制安装
	 * */
	public static void changeEnforce(Context context, List<MenuItem> apps){
		// Every stored record is reset to 0, then set to 1 if any item in apps has a non-empty key
		// equal to its app key. For example, stored keys a, b, c against item keys b and "" leave
		// only b at 1. A null or empty apps clears the flag on all records.
		List<AppBean> beens = AppBeanDao.getAllAppBean(context);
		if(beens != null && beens.size() > 0){
			for(AppBean bean : beens){
				bean.setEnforce(0);
				if(apps != null && apps.size() > 0){
					for(MenuItem item : apps){
						if(!TextUtils.isEmpty(item.getKey()) && item.getKey().equals(bean.getAppKey())){
							bean.setEnforce(1);
						}
					}
				}
				// Each record is updated on its own, so a failure on one is printed and the rest
				// are still written.
				try { 
					SingleDB.getInstance(context).update(bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
	}

	public static boolean isExists(Context context, AppBean b) {
		boolean isExist = false;
		if (b != null) {
			// A null bean counts as absent; otherwise existence is decided by its app key alone.
			AppBean bean = getAppBean(context, b.getAppKey());
			if (bean != null) {
				isExist = true;
			}
		}
		return isExist;
	}
	
	public static boolean isExists(Context context, String key) {
		boolean isExist = false;
		// A null or empty key returns false without touching the database.
		if (!TextUtils.isEmpty(key)) {
			AppBean bean = getAppBean(context, key);
			if (bean != null) {
				isExist = true;
			}
		}
		return isExist;
	}

	/**
	 * 根据db把所有本地安装应用取出来
	 * 
	 * @param context
	 * @return
	 */
	public static List<AppBean> getAllAppBean(Context context) {
		List<AppBean> beanList = null;
		try {
			// Null rather than an empty list when the query throws, which is why changeEnforce
			// checks for both.
			beanList = SingleDB.getInstance(context).findAll(AppBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return beanList;
	}

	/****
	 * 取到根据搜索条件的列表
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static List<AppBean> getSearchList(Context context, String key) {
		List<AppBean> beanList = new ArrayList<AppBean>();
		try {
			 // key goes into the LIKE condition as given, so any % or _ wildcards have to be in it
			 // already.
			 Selector selector = Selector.from(AppBean.class)
					 .where("appName", "like", key);
			
			 List<AppBean> tempList  = SingleDB.getInstance(context).findAll(selector);
			 // A failed query or a null result leaves the empty list, so callers always get a
			 // non-null list.
			 if(tempList != null){
				 beanList = tempList;
			 }
		} catch (DbException e) {
			e.printStackTrace();
		}
		return beanList;
	}
}
