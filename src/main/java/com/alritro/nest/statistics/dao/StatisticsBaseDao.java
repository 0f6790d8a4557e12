/*
 * Holds one shared DbUtils handle for statistics.db, in a directory that UcManager supplies.
 * getInstance opens it lazily and close releases it, so the next getInstance reopens it. Opening a
 * file at an older version runs updateDb. updateDb brings the StatisticsBean table's columns in
 * line with that class's fields.
 */
package com.alritro.nest.statistics.dao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.table.ColumnUtils;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.db.table.TableUtils;
import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.statistics.bean.StatisticsBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class StatisticsBaseDao {

	/**
	 * Shared by every caller; null means not yet opened or already closed.
	 */
	private static DbUtils dbUtils;

	private static final String STATISTICS_DB_NAME = "statistics.db";
	/**
	 * Raising this number makes DbUtils call onUpgrade the next time an older database file is
	 * opened.
	 */
	private static final int DB_VERSION = 3;
	private static String databasePath = "";

	private StatisticsBaseDao() {
	}

	public static DbUtils getInstance(Context context) {
		if (dbUtils == null) {
			// The path is read only when the handle is created, so the context passed on later
			// calls is ignored until close.
			databasePath = UcManager.getInstance(context).getDatabasePath();
			dbUtils = DbUtils.create(context, databasePath, STATISTICS_DB_NAME,
					DB_VERSION, new DbUtils.DbUpgradeListener() {
						@Override
						public void onUpgrade(DbUtils db, int oldVersion,
								int newVersion) {
							// Old and new version numbers are ignored: each upgrade reconciles
							// columns from the current StatisticsBean fields.
							updateDb(db, StatisticsBean.class);
						}
					});

			dbUtils.configDebug(true);
			dbUtils.configAllowTransaction(true);
			NSMeapLogger.e("-----dbUtils--" + dbUtils);
		}
		return dbUtils;
	}

	public static void close() {
		if (dbUtils != null) {
			// Nulling the field after closing forces the next getInstance to build a new handle.
			dbUtils.close(STATISTICS_DB_NAME);
			dbUtils = null;
		}
	}

	/**
	 * Makes an existing table's columns match the class's fields, or creates the table if it is
	 * absent. Any exception is logged and swallowed, leaving the table as far as it got.
	 */
	public static void updateDb(DbUtils db, Class<?> clazz) {
		try {
			Table table = Table.get(db, clazz);
			String tableName = table.tableName;

			if (db.tableIsExist(clazz)) {
				List<String> dbFildsList = new ArrayList<String>();
				// The query serves only to get column names from the cursor; no rows are read.
				String sql = "select * from " + tableName;
				Cursor cursor = db.execQuery(sql);
				int count = cursor.getColumnCount();

				for (int i = 0; i < count; i++) {
					dbFildsList.add(cursor.getColumnName(i));
				}
				cursor.close();
				Field[] fields = clazz.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					String fildName = ColumnUtils
							.getColumnNameByField(fields[i]);
					// Skips fields that have no column: serialVersionUID, transient-marked fields
					// and static fields.
					if (fildName.equals("serialVersionUID")
							|| ColumnUtils.isTransient(fields[i])
							|| Modifier
									.isStatic(fields[i].getModifiers())) {
						continue;
					}
					// Class.toString gives "class java.lang.String" for String and bare names such
					// as "int" for primitives, which the checks below compare against.
					String fildType = fields[i].getType().toString();
					if (!dbFildsList.contains(fildName)) {

						NSMeapLogger.e("onUpgrade .....add.column....." + fildName);
						NSMeapLogger.e("onUpgrade .....fildType....." + fildType);
						if (fildType.equals("class java.lang.String")) {
							db.execNonQuery("alter table " + tableName
									+ " add " + fildName + " TEXT ");
						} else if (fildType.equals("int")
								|| fildType.equals("long")
								|| fildType.equals("boolean")) {
							db.execNonQuery("alter table " + tableName
									+ " add " + fildName + " INTEGER ");
						}

					} else {
						// Matching names are removed so that only columns no field claims remain;
						// e.g. columns id, Username, Old against fields id, Username leaves Old.
						for (int j = 0; j < dbFildsList.size(); j++) {

							if (dbFildsList.get(j).equals(fildName)) {
								dbFildsList.remove(j);
							}
						}
					}
				}

				// Each leftover column is dropped; an exception here ends the loop and reaches the
				// catch below.
				if (dbFildsList.size() > 0) {
					for (String name : dbFildsList) {
						db.execNonQuery("alter table " + tableName + " drop "
								+ name);

					}
				}

			} else {
				// With no table yet, the CREATE TABLE statement is built from the annotations,
				// then any after-create SQL the class declares is run.
				SqlInfo sqlInfo = SqlInfoBuilder.buildCreateTableSqlInfo(db,
						clazz);
				db.execNonQuery(sqlInfo);
				String execAfterTableCreated = TableUtils
						.getExecAfterTableCreated(clazz);
				if (!TextUtils.isEmpty(execAfterTableCreated)) {
					db.execNonQuery(execAfterTableCreated);
				}
			}
		} catch (Exception e) {
			NSMeapLogger.e("onUpgrade .....failed....." + e);
		}
	}

}
