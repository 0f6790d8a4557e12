/*
 * Keeps one pool per database file name in a process-wide map, each holding a single shared
 * NSMeapSQLiteDatabase that is opened on demand and never closed by the pool.
 */
package com.alritro.meap.core.util.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个数据库文件一个池：池内共用一个已打开的连接（SQLite 连接自身线程安全），归还后连接保持打开供下次使用
 */
public class NSMeapSQLiteDatabasePool {

	private static final Map<String, NSMeapSQLiteDatabasePool> POOLS = new HashMap<String, NSMeapSQLiteDatabasePool>();

	private final NSMeapSQLiteDatabase database;

	private NSMeapSQLiteDatabasePool(Context context, NSMeapSQLiteDatabase.NSMeapDBParams params) {
		database = new NSMeapSQLiteDatabase(context, params);
	}

	/**
	 * 取某库的池；isWrite 为真时立即以可写方式打开
	 */
	public static NSMeapSQLiteDatabasePool getInstance(Context context, NSMeapSQLiteDatabase.NSMeapDBParams params,
			boolean isWrite) {
		synchronized (POOLS) {
			// Keyed by file name only: the version in params counts just on the first request for
			// that name, and later requests reuse the existing pool.
			NSMeapSQLiteDatabasePool pool = POOLS.get(params.getDbName());
			if (pool == null) {
				pool = new NSMeapSQLiteDatabasePool(context, params);
				POOLS.put(params.getDbName(), pool);
			}
			if (isWrite) {
				pool.database.open();
			}
			return pool;
		}
	}

	public NSMeapSQLiteDatabase getSQLiteDatabase() {
		database.open();
		return database;
	}

	/**
	 * 归还连接；共用连接不关闭
	 */
	public void releaseSQLiteDatabase(NSMeapSQLiteDatabase sqLiteDatabase) {
	}
}
