/*
 * Stores and looks up MenuItem rows in the shared SingleDB database, using the app key as the row
 * id. The methods get SingleDB for the given context and make a single database call. They catch
 * any DbException and print its stack trace, so a failure shows up only as a false result, a null,
 * or an empty list. isExists builds on getMenuItem, and the other methods stand alone.
 */
package com.alritro.nest.home.activity.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.dao.SingleDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多数据dao
 */
public class MenuItemDao {

	/**
	 * 保存或更新菜单数据
	 * @param context
	 * @param menuItem
	 * @return
	 */
	public static boolean saveOrUpdate(Context context, MenuItem menuItem) {
		// isSave turns true only when saveOrUpdate returns without throwing; a DbException leaves
		// it false.
		boolean isSave = false;
		try {
			SingleDB.getInstance(context).saveOrUpdate(menuItem);
			isSave = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isSave;
	}

	public static boolean deleteByKey(Context context, String appKey) {
		boolean isDelete = false;
		try {
			// appKey is used as the primary key, so this removes at most the one row whose id
			// equals it.
			SingleDB.getInstance(context).deleteById(MenuItem.class, appKey);
			isDelete = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isDelete;
	}

	public static boolean deleteAppBean(Context context, MenuItem menuItem) {
		boolean isDelete = false;
		try {
			SingleDB.getInstance(context).delete(menuItem);
			isDelete = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isDelete;
	}

	public static boolean deleteMenuItem(Context context) {
		boolean isDelete = false;
		try {
			SingleDB.getInstance(context).delete(MenuItem.class);
			isDelete = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isDelete;

	}

	public static MenuItem getMenuItem(Context context, String appKey) {
		MenuItem appBean = null;
		try {
			NSMeapLogger.d("获取安装应用。。。。");
			// appBean stays null when the lookup throws, so a database error looks the same to
			// callers as a missing row.
			appBean = SingleDB.getInstance(context).findById(MenuItem.class,
					appKey);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return appBean;
	}
	
	public static boolean isExists(Context context,String appKey){
		boolean isExists=false;
		// A null or empty appKey returns false at once, without opening the database.
		if(!TextUtils.isEmpty(appKey)){
			MenuItem appBean =getMenuItem(context, appKey);
			if(appBean!=null){
				isExists=true;
			}
		}
		return isExists;
	}

	/**
	 * 获得所有数据
	 * @param context
	 * @return
	 */
	public static List<MenuItem> getAllMenuItem(Context context) {
		// data stays null if findAll throws, so callers must check for null here, unlike with
		// getSearchList.
		List<MenuItem> data = null;
		try {
			data = SingleDB.getInstance(context).findAll(MenuItem.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * 根据标题获得搜索数据
	 * @param context
	 * @param appName
	 * @return
	 */
	public static List<MenuItem> getSearchList(Context context,String appName){
		List<MenuItem> list=new ArrayList<MenuItem>();
		try {
			// appName goes into LIKE as given, with no % added. So "Mail" matches only a name
			// equal to Mail (ASCII case aside), unless the caller passes a pattern such as
			// "%Mail%".
			Selector ect=Selector.from(MenuItem.class).where("appName", "like", appName);
			List<MenuItem> data=SingleDB.getInstance(context).findAll(ect);
			// A null result keeps the preset empty list, so this method never returns null.
			if(data!=null){
				list=data;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

}
