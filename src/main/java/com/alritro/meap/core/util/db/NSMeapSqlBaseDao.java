/*
 * Opens a shared database for one file, optionally prefixed by a user id so each user gets a
 * separate file, creates the tables for the given entity classes, and then forwards to
 * NSMeapSQLiteDatabase. Most wrappers catch failures, log them and return false, null or an empty
 * list instead, while deleteTableAllData, getCount and exec let exceptions through.
 */
package com.alritro.meap.core.util.db;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.util.NSMeapLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 单库 DAO 基类：打开（按用户区分的）数据库文件并建好给出的实体表，提供不抛受检异常的增删改查
 */
public class NSMeapSqlBaseDao {

	private final NSMeapSQLiteDatabase database;

	public NSMeapSqlBaseDao(Context context, String dbName, int version, Class<?>... tables) {
		this(context, null, dbName, version, tables);
	}

	/**
	 * userId 不为空时库文件名为 userId_dbName
	 */
	public NSMeapSqlBaseDao(Context context, String userId, String dbName, int version, Class<?>... tables) {
		// Example: userId "u1" and dbName "app.db" open u1_app.db, while a null or empty userId
		// keeps app.db.
		String name = TextUtils.isEmpty(userId) ? dbName : userId + "_" + dbName;
		database = NSMeapSQLiteDatabasePool.getInstance(context, new NSMeapSQLiteDatabase.NSMeapDBParams(name, version),
				true).getSQLiteDatabase();
		if (tables != null) {
			for (Class<?> table : tables) {
				// Uses CREATE TABLE IF NOT EXISTS, so tables already in the file are left as they
				// are.
				database.creatTable(table);
			}
		}
	}

	protected NSMeapSQLiteDatabase getDatabase() {
		return database;
	}

	public boolean insert(Object entity) {
		try {
			return database.insert(entity);
		} catch (RuntimeException e) {
			NSMeapLogger.e("NSMeapSqlBaseDao", "insert: " + e);
			return false;
		}
	}

	public boolean insertOrUpdate(Object entity) {
		try {
			return database.insertOrUpdate(entity);
		} catch (RuntimeException e) {
			NSMeapLogger.e("NSMeapSqlBaseDao", "insertOrUpdate: " + e);
			return false;
		}
	}

	public boolean update(Object entity) {
		try {
			return database.update(entity);
		} catch (RuntimeException e) {
			NSMeapLogger.e("NSMeapSqlBaseDao", "update: " + e);
			return false;
		}
	}

	public boolean delete(Object entity) {
		try {
			return database.delete(entity);
		} catch (RuntimeException e) {
			NSMeapLogger.e("NSMeapSqlBaseDao", "delete: " + e);
			return false;
		}
	}

	public void deleteTableAllData(Class<?> clazz) {
		database.deleteAll(clazz);
	}

	/**
	 * 按样例对象的主键取记录；无则 null
	 */
	public <T> T getByPk(T entity) {
		// Checked exceptions from getByKey, including a class with no primary key, are logged and
		// turned into null.
		try {
			return database.getByKey(entity);
		} catch (NSMeapDBException e) {
			NSMeapLogger.e("NSMeapSqlBaseDao", "getByPk: " + e);
		} catch (IllegalAccessException e) {
			NSMeapLogger.e("NSMeapSqlBaseDao", "getByPk: " + e);
		}
		return null;
	}

	/**
	 * 执行整条查询语句；失败时返回空列表
	 */
	public <T> List<T> query(Class<T> clazz, String sql) {
		try {
			return database.query(clazz, sql);
		} catch (Exception e) {
			NSMeapLogger.e("NSMeapSqlBaseDao", "query: " + e);
			return new ArrayList<T>();
		}
	}

	/**
	 * 条件查询：selection 为空取全表；selection 只是列名时取该列等于 args 中任一值的行
	 */
	public <T> List<T> query(Class<T> clazz, String selection, String[] args) {
		// A bare column name is rewritten to an IN clause with one placeholder per argument, e.g.
		// "name" with {"a","b"} becomes "name IN (?,?)"; anything with spaces or operators passes
		// through as given.
		if (selection != null && args != null && args.length > 0 && selection.trim().matches("\\w+")) {
			StringBuilder in = new StringBuilder(selection.trim()).append(" IN (");
			for (int i = 0; i < args.length; i++) {
				in.append(i == 0 ? "?" : ",?");
			}
			selection = in.append(')').toString();
		}
		try {
			return database.query(clazz, selection, args);
		} catch (Exception e) {
			NSMeapLogger.e("NSMeapSqlBaseDao", "query: " + e);
			return new ArrayList<T>();
		}
	}

	/**
	 * 单值计数查询
	 */
	public int getCount(String sql, String[] args) {
		return database.count(sql, args);
	}

	public void exec(String sql) {
		database.open().execSQL(sql);
	}
}
