/*
 * Forwards to NSMeapSQLiteDatabasePool; the one-argument form uses default params, nsmeap.db at
 * version 1, and opens the database for writing at once.
 */
package com.alritro.meap.core.util.db;

import android.content.Context;

/**
 * 数据库池工厂：不指定参数时使用平台默认库 nsmeap.db
 */
public class NSMeapSqLiteDataBasePoolFactory {

	public static NSMeapSQLiteDatabasePool getInstance(Context context) {
		return getInstance(context, new NSMeapSQLiteDatabase.NSMeapDBParams(), true);
	}

	public static NSMeapSQLiteDatabasePool getInstance(Context context, NSMeapSQLiteDatabase.NSMeapDBParams params,
			boolean isWrite) {
		return NSMeapSQLiteDatabasePool.getInstance(context, params, isWrite);
	}
}
