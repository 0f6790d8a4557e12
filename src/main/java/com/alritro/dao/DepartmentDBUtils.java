/*
 * Keeps one shared handle to the department database, opened under the path given by UcManager,
 * and reads department rows from it. Callers get the handle through getInstance, then call
 * getRootDepartments for top-level entries and getChildDepartments with a parent's id to walk down
 * the tree. Both queries turn each row into a map from column name to the column's string value,
 * ordered by the position column. The close method releases the database and clears the shared
 * instance, so the next getInstance call opens it again.
 */
package com.alritro.dao;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;
import com.alritro.UcManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepartmentDBUtils {
	private Context context;
	private DbUtils dbUtils;
	private static volatile DepartmentDBUtils instance = null;

	private DepartmentDBUtils(Context context) {
		this.context = context;
		if (dbUtils == null) {
					String path = UcManager.getInstance(context).getDatabasePath();
					// The database file lives in UcManager's database directory under the name
					// UcManager.DEPARTMENT_DB_NAME, which close later uses to release it.
					dbUtils = DbUtils.create(context, path, UcManager.DEPARTMENT_DB_NAME);
					dbUtils.configDebug(true);
					dbUtils.configAllowTransaction(true);
		}
	}

	public List<HashMap<String, Object>> getChildDepartments(String parentId, String position) {
		SqlInfo sqlInfo = new SqlInfo();
		sqlInfo.setSql("select * from DEPARTMENT where pareNID = ? order by position asc");
		// The parent id is the only bind argument and fills the single placeholder, so it is never
		// spliced into the SQL text.
		sqlInfo.addBindArg(String.valueOf(parentId));
		List<HashMap<String, Object>> dbModels = new ArrayList<HashMap<String, Object>>();

		try {
			Cursor cursor = dbUtils.execQuery(sqlInfo);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						if (cursor != null) {
							HashMap<String, Object> dbModel = new HashMap<String, Object>();
							int columnCount = cursor.getColumnCount();
							for (int i = 0; i < columnCount; i++) {
								// Every column is read with getString, so the map values are
								// strings or null whatever the column type.
								dbModel.put(cursor.getColumnName(i), cursor.getString(i));
							}
							dbModels.add(dbModel);
						}
					}
				} catch (Throwable ex) {
					// Wrapping the failure lets the outer catch handle it; the finally block still
					// closes the cursor first.
					throw new DbException(ex);
				} finally {
					IOUtils.closeQuietly(cursor);
				}
			}
		} catch (DbException e) {
			// On a query failure the stack trace is printed and the rows gathered so far are
			// returned, often an empty list, rather than throwing.
			e.printStackTrace();
		}
		return dbModels;
	}

	public List<HashMap<String, Object>> getRootDepartments() {
		SqlInfo sqlInfo = new SqlInfo();
		// A root department has either no parent id or the string '-1' as its parent id.
		sqlInfo.setSql("select * from DEPARTMENT where pareNID is null or pareNID = '-1' order by position asc");
		List<HashMap<String, Object>> dbModels = new ArrayList<HashMap<String, Object>>();

		try {
			Cursor cursor = dbUtils.execQuery(sqlInfo);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						if (cursor != null) {
							HashMap<String, Object> dbModel = new HashMap<String, Object>();
							int columnCount = cursor.getColumnCount();
							for (int i = 0; i < columnCount; i++) {
								dbModel.put(cursor.getColumnName(i), cursor.getString(i));
							}
							dbModels.add(dbModel);
						}
					}
				} catch (Throwable ex) {
					throw new DbException(ex);
				} finally {
					IOUtils.closeQuietly(cursor);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return dbModels;
	}

	/**
	 * Double-checked locking on the volatile field means only the first caller's context opens the
	 * database, and later contexts are ignored until close clears the instance.
	 */
	public static DepartmentDBUtils getInstance(Context context) {
		if (instance == null) {
			synchronized (DepartmentDBUtils.class) {
				if (instance == null) {
					instance = new DepartmentDBUtils(context);
				}
			}
		}
		return instance;
	}

	public DbUtils getDbUtils() {
		return dbUtils;
	}

	/**
	 * After this, callers that still hold the old instance find its dbUtils null, so they must
	 * call getInstance again.
	 */
	public void close() {
		synchronized (DepartmentDBUtils.class) {
			if (instance != null) {
				if (dbUtils != null) {
					dbUtils.close(UcManager.DEPARTMENT_DB_NAME);
					dbUtils = null;
				}
				instance = null;
			}
		}
	}
}
