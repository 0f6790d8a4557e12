/*
 * Holds one process-wide DbUtils handle for LocalApp.db, stored under the light-app path, and
 * keeps its schema current. getInstance is the entry point for every DAO: it reopens the handle
 * whenever that path changes. On a version bump its listener calls updateDb for AppBean,
 * AppVersionBean and MenuItem. updateDb brings an existing table in line with the class's
 * persisted fields, or creates the table if it is absent. Each ALTER goes through execLogged, so
 * one failed statement does not stop the rest.
 */
package com.alritro.nest.market.dao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.table.ColumnUtils;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.db.table.TableUtils;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppVersionBean;
import com.alritro.nest.market.utils.AppBeanOperate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * single dbUtils instance
 */
public class SingleDB {
	public final static String dbName = "LocalApp.db";
	/**
	 * Raising this number makes DbUtils run the upgrade listener the next time a database with an
	 * older stored version is opened.
	 */
	private final static int dbVersion = 9;
	/**
	 * Shared by all callers; dbPath records the directory this handle was opened in.
	 */
	private static DbUtils dbUtils;
	private static String dbPath = "";

	private SingleDB() {

	}

	public static DbUtils getInstance(Context context) {
		String tempPath = AppBeanOperate.getLightAppPath(context);
		// dbPath starts empty, so the first call always passes through close(), which does nothing
		// while dbUtils is null. A later path change closes the old handle, and the block below
		// opens one at the new path.
		if (TextUtils.isEmpty(dbPath) || !dbPath.equals(tempPath)) {
			close();
		}
		if (dbUtils == null) {
			// The path is recorded only when a new handle is made, keeping dbPath matched to the
			// open handle.
			dbPath = tempPath;
			NSMeapLogger.e("singlDB.databasePath:" + dbPath);
			dbUtils = DbUtils.create(context, dbPath, dbName, dbVersion, new DbUtils.DbUpgradeListener() {

				@Override
				public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
					NSMeapLogger.e("onUpgrade....oldVersion:" + oldVersion + "newVersion:" + newVersion);
					updateDb(db, AppBean.class);
					updateDb(db, AppVersionBean.class);
					updateDb(db, MenuItem.class);
				}
			});
			dbUtils.configAllowTransaction(true);
			dbUtils.configDebug(true);
		}
		return dbUtils;
	}

	public static void close() {
		if (dbUtils != null) {
			dbUtils.close(dbName);
			// Clearing the field makes the next getInstance build a fresh handle.
			dbUtils = null;
		}
	}

	public static void updateDb(DbUtils db, Class<?> cls) {
		try {
			// An existing table is diffed against the class fields: missing columns are added and
			// leftover ones dropped. A missing table is created and its post-create SQL is run.
			// A failed column change is logged and the rest still run; any other exception is
			// logged and ends the step.
			Table table = Table.get(db, cls);
			String tableName = table.tableName;
			if (db.tableIsExist(cls)) {
				/*****
				 * 获取数据库某表中的所有字段
				 *******/
				List<String> dbFildsList = new ArrayList<String>();
				String sql = "select * from " + tableName;
				Cursor cursor = db.execQuery(sql);
				// Column names come from the cursor header, so this works even when the table has
				// no rows.
				int count = cursor.getColumnCount();
				for (int i = 0; i < count; i++) {
					String columnName = cursor.getColumnName(i);
					dbFildsList.add(columnName);
				}
				cursor.close();

				/******
				 * 获取当前版本中 数据库某表中所有字段
				 *****/
				Field[] fileds = cls.getDeclaredFields();
				for (int i = 0; i < fileds.length; i++) {
					String filedName = ColumnUtils.getColumnNameByField(fileds[i]);

					// 忽略该字段
					if (filedName.equals("serialVersionUID")) {
						continue;
					}
					if (ColumnUtils.isTransient(fileds[i])) {
						continue;
					}
					if (Modifier.isStatic(fileds[i].getModifiers())) {
						continue;
					}
					String filedType = fileds[i].getType().toString();

					// Only String, int, long and boolean fields get a new column, as TEXT or
					// INTEGER; a new field of any other type is logged but not added. For example,
					// a new String field iconUrl gives "alter table <table> add iconUrl TEXT".
					if (!dbFildsList.contains(filedName)) {
						NSMeapLogger.e("onUpgrade .....add.column....." + filedName);
						NSMeapLogger.e("onUpgrade .....fildType....." + filedType);
						if (filedType.equals("class java.lang.String")) {
							execLogged(db, "alter table " + tableName + " add " + filedName + " TEXT " + "");
						} else if (filedType.equals("int") || filedType.equals("long") ||  filedType.equals("boolean")) {
							execLogged(db, "alter table " + tableName + " add " + filedName + " INTEGER " + "");
						}
					} else {
						// Matched columns are taken out of the list, so after the loop it holds
						// only columns that no field maps to. For example, table columns id, name,
						// old against fields id, name leave old to be dropped.
						for (int j = 0; j < dbFildsList.size(); j++) {
							if (dbFildsList.get(j).equals(filedName)) {
								dbFildsList.remove(j);
							}
						}
					}
				}

				/*****
				 * 如果新版本中已经去掉了该字段，则删除该字段
				 * 
				 */
				if (dbFildsList.size() > 0) {
					for (String fildName : dbFildsList) {
						execLogged(db, "alter table " + tableName + " drop " + fildName);
					}
				}
			} else {
				// A missing table is built from the class mapping as on a fresh install, then any
				// post-create SQL the class declares is run.
				SqlInfo sqlInfo = SqlInfoBuilder.buildCreateTableSqlInfo(db, cls);
				db.execNonQuery(sqlInfo);
				String execAfterTableCreated = TableUtils.getExecAfterTableCreated(cls);
				if (!TextUtils.isEmpty(execAfterTableCreated))
					db.execNonQuery(execAfterTableCreated);
			}
		} catch (Exception e) {
			NSMeapLogger.e("onUpgrade failed for " + cls.getName() + ": " + e);
		}
	}

	/**
	 * Logs and swallows the failure so the caller's loop goes on to the next column.
	 */
	private static void execLogged(DbUtils db, String sql) {
		try {
			db.execNonQuery(sql);
		} catch (Exception e) {
			NSMeapLogger.e("onUpgrade statement failed: " + sql + " : " + e);
		}
	}
}
