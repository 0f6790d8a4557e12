/*
 * Singleton wrapper around the pooled SQLite database that holds NSMeapSyncCommandModel rows. Each
 * operation borrows a connection from the application's pool and gives it back afterwards. The
 * first instantiation drops and recreates the model's table. findAll reads every row and then
 * clears commandtable.
 */
package com.alritro.meap.core.command;

import com.alritro.meap.core.NSMeapApplication;
import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.exception.NSMeapDBNotOpenException;
import com.alritro.meap.core.util.db.NSMeapSQLiteDatabase;

import java.util.List;

public class NSMeapSyncCommandDBManager {
	private static NSMeapSyncCommandDBManager mNSMeapSyncCommandDBManager;
	NSMeapSQLiteDatabase mSqLiteDatabase ;

	NSMeapApplication mApplication;
	private final static Object syncLock = new Object();

	private NSMeapSyncCommandDBManager(NSMeapApplication application) {
		this.mApplication = application;
		// Dropping and recreating the table here means that rows saved before the singleton was
		// built are gone once it exists.
		createDabaBase();
	}

	public static NSMeapSyncCommandDBManager newInstace(
			NSMeapApplication application) {
		if (mNSMeapSyncCommandDBManager == null) {
			synchronized (syncLock) {
				if (mNSMeapSyncCommandDBManager == null) {
					mNSMeapSyncCommandDBManager = new NSMeapSyncCommandDBManager(
							application);
				}
			}
		}
		return mNSMeapSyncCommandDBManager;
	}

	private void createDabaBase() {
		mSqLiteDatabase = mApplication.getSQLiteDatabasePool()
				.getSQLiteDatabase();
		// If the pool returns no database, no table is made and nothing is released.
		if (mSqLiteDatabase != null) {
			if (mSqLiteDatabase.hasTable(NSMeapSyncCommandModel.class)) {
				mSqLiteDatabase.dropTable(NSMeapSyncCommandModel.class);
			}
			mSqLiteDatabase.creatTable(NSMeapSyncCommandModel.class);
			mApplication.getSQLiteDatabasePool().releaseSQLiteDatabase(
					mSqLiteDatabase);
		}
	}

	public void save(NSMeapSyncCommandModel model) {
		NSMeapSQLiteDatabase mSqLiteDatabase = mApplication.getSQLiteDatabasePool()
				.getSQLiteDatabase();
		mSqLiteDatabase.insert(model);
		mApplication.getSQLiteDatabasePool().releaseSQLiteDatabase(mSqLiteDatabase);
	}
	
	public void delete(NSMeapSyncCommandModel model) {
		NSMeapSQLiteDatabase mSqLiteDatabase = mApplication.getSQLiteDatabasePool()
				.getSQLiteDatabase();
		mSqLiteDatabase.delete(model);
		mApplication.getSQLiteDatabasePool().releaseSQLiteDatabase(mSqLiteDatabase);
	}  

	public List<NSMeapSyncCommandModel> findAll()
			throws IllegalArgumentException, NSMeapDBException,
			IllegalAccessException {
		NSMeapSQLiteDatabase mSqLiteDatabase = mApplication.getSQLiteDatabasePool()
				.getSQLiteDatabase();
		List<NSMeapSyncCommandModel> list;
		try {
			list = mSqLiteDatabase.query(
					NSMeapSyncCommandModel.class, null, null);
			try {
				// 读取后清空已保存的指令
				mSqLiteDatabase.execute("delete from  commandtable", null);
			} catch (NSMeapDBNotOpenException e) {
				e.printStackTrace();
			}
		} finally {
			// Released in finally, so the connection goes back to the pool even when the query
			// throws.
			mApplication.getSQLiteDatabasePool().releaseSQLiteDatabase(mSqLiteDatabase);
		}
		return list;
	}
}
