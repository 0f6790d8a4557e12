/*
 * Wraps one SQLite file behind a lazily opened, reopenable handle and offers entity-level table
 * creation, insert, update, delete and query. Each operation looks up the class mapping from
 * NSMeapEntityInfo, opens the database on demand through open(), and converts entities to
 * ContentValues or cursor rows back to entities. The helper's create and upgrade callbacks do
 * nothing, so a table exists only after creatTable is called, and a version change alters no
 * schema. Write paths rethrow reflection failures unchecked, while queries surface them as
 * declared exceptions.
 */
package com.alritro.meap.core.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.exception.NSMeapDBNotOpenException;

import java.util.ArrayList;
import java.util.List;

/**
 * 对象化的 SQLite 库：按实体类建表、增删改查（映射见 NSMeapEntityInfo）
 */
public class NSMeapSQLiteDatabase {

	/**
	 * 数据库文件名与版本
	 */
	public static class NSMeapDBParams {
		/**
		 * Defaults used by the no-argument constructor: file nsmeap.db at version 1.
		 */
		private String dbName = "nsmeap.db";
		private int dbVersion = 1;

		public NSMeapDBParams() {
		}

		public NSMeapDBParams(String dbName, int dbVersion) {
			this.dbName = dbName;
			this.dbVersion = dbVersion;
		}

		public String getDbName() {
			return dbName;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public int getDbVersion() {
			return dbVersion;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public NSMeapSQLiteDatabase(Context context, NSMeapDBParams params) {
		// The application context is preferred so the helper does not hold a shorter-lived context
		// such as an activity.
		helper = new SQLiteOpenHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context,
				params.getDbName(), null, params.getDbVersion()) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 打开（或重新打开）数据库
	 */
	public synchronized SQLiteDatabase open() {
		// Reopens after the handle was closed elsewhere; synchronized so concurrent callers end up
		// sharing one handle.
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		return db;
	}

	public boolean hasTable(Class<?> clazz) {
		Cursor cursor = open().rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { NSMeapEntityInfo.of(clazz).table });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	public void creatTable(Class<?> clazz) {
		open().execSQL(NSMeapEntityInfo.of(clazz).createSql());
	}

	public void dropTable(Class<?> clazz) {
		open().execSQL("DROP TABLE IF EXISTS " + NSMeapEntityInfo.of(clazz).table);
	}

	public boolean insert(Object entity) {
		NSMeapEntityInfo info = NSMeapEntityInfo.of(entity.getClass());
		try {
			// SQLiteDatabase.insert reports failure as -1, which becomes false here rather than an
			// exception.
			return open().insert(info.table, null, info.toValues(entity)) != -1;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 插入，主键冲突时替换
	 */
	public boolean insertOrUpdate(Object entity) {
		NSMeapEntityInfo info = NSMeapEntityInfo.of(entity.getClass());
		try {
			// An existing row with the same key is removed and the new one inserted; an auto key
			// left at 0 or null gets a new key instead of matching an old row.
			return open().insertWithOnConflict(info.table, null, info.toValues(entity),
					SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 按主键更新
	 */
	public boolean update(Object entity) {
		NSMeapEntityInfo info = NSMeapEntityInfo.of(entity.getClass());
		try {
			Object id = info.idValue(entity);
			// With no mapped key or a null key value nothing is updated.
			if (id == null) {
				return false;
			}
			return open().update(info.table, info.toValues(entity), info.id.getName() + " = ?",
					new String[] { String.valueOf(id) }) > 0;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 主键有值时按主键删除，否则删除与实体各非空字段都相等的行
	 */
	public boolean delete(Object entity) {
		NSMeapEntityInfo info = NSMeapEntityInfo.of(entity.getClass());
		try {
			Object id = info.idValue(entity);
			// A numeric key of 0 counts as unset, as in toValues; e.g. an entity with id 0 and
			// name "x" deletes the rows whose name is "x".
			if (id != null && !(id instanceof Number && ((Number) id).longValue() == 0)) {
				return open().delete(info.table, info.id.getName() + " = ?", new String[] { String.valueOf(id) }) > 0;
			}
			List<String> args = new ArrayList<String>();
			String where = info.exampleWhere(entity, args);
			// An entity with no non-null, non-primitive field would match every row, so nothing is
			// deleted instead.
			if (where.length() == 0) {
				return false;
			}
			return open().delete(info.table, where, args.toArray(new String[args.size()])) > 0;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public int deleteAll(Class<?> clazz) {
		return open().delete(NSMeapEntityInfo.of(clazz).table, null, null);
	}

	/**
	 * 以样例对象的主键值取记录
	 */
	@SuppressWarnings("unchecked")
	public <T> T getByKey(T bean) throws NSMeapDBException, IllegalAccessException {
		NSMeapEntityInfo info = NSMeapEntityInfo.of(bean.getClass());
		// A class without a key passes a null key, which getByPrimaryKey rejects with
		// NSMeapDBException before its null-key check.
		return (T) getByPrimaryKey(bean.getClass(), info.id == null ? null : info.id.get(bean));
	}

	public <T> T getByPrimaryKey(Class<T> clazz, Object key) throws NSMeapDBException, IllegalAccessException {
		NSMeapEntityInfo info = NSMeapEntityInfo.of(clazz);
		if (info.id == null) {
			throw new NSMeapDBException(clazz.getName() + " has no primary key");
		}
		if (key == null) {
			return null;
		}
		List<T> list = query(clazz, info.id.getName() + " = ?",
				new String[] { String.valueOf(NSMeapEntityInfo.toSql(key)) });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 执行整条查询语句
	 */
	public <T> List<T> query(Class<T> clazz, String sql) throws NSMeapDBException, IllegalAccessException {
		return read(clazz, open().rawQuery(sql, null));
	}

	/**
	 * 条件查询，where 为空时取全表
	 */
	public <T> List<T> query(Class<T> clazz, String where, String[] args) throws NSMeapDBException,
			IllegalAccessException {
		NSMeapEntityInfo info = NSMeapEntityInfo.of(clazz);
		return read(clazz, open().query(info.table, null, where, args, null, null, null));
	}

	/**
	 * 单值计数查询
	 */
	public int count(String sql, String[] args) {
		Cursor cursor = open().rawQuery(sql, args);
		try {
			// Reads the first column of the first row, and an empty result gives 0.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Closes the cursor in every case; a class that cannot be instantiated yields
	 * NSMeapDBException.
	 */
	private <T> List<T> read(Class<T> clazz, Cursor cursor) throws NSMeapDBException, IllegalAccessException {
		NSMeapEntityInfo info = NSMeapEntityInfo.of(clazz);
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add(info.<T> read(cursor));
			}
		} catch (InstantiationException e) {
			throw new NSMeapDBException(clazz.getName() + " needs a default constructor");
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 执行一条不返回结果的SQL，args 为空时不绑定参数
	 */
	public void execute(String sql, Object[] args) throws NSMeapDBNotOpenException {
		if (!open().isOpen()) {
			throw new NSMeapDBNotOpenException();
		}
		if (args == null) {
			open().execSQL(sql);
		} else {
			open().execSQL(sql, args);
		}
	}

	/**
	 * 按条件删除，返回删除的行数
	 */
	public int delete(Class<?> clazz, String where) {
		// A null where deletes every row; the count of deleted rows is returned.
		return open().delete(NSMeapEntityInfo.of(clazz).table, where, null);
	}
}
