/*
 * Keeps the starred-colleague list in its own staruser.db database, apart from the main contact
 * database that UcLibrayDBUtils provides. A lazily built singleton opens that database under
 * UcManager's database path and creates the User table when it is constructed. The static insert,
 * delete and findUserByNid helpers all go through getInstance, so callers do not construct the DAO
 * themselves. close releases the database and clears the singleton, so the next getInstance call
 * reopens it.
 */
package com.alritro.nest.contacts.model.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.lidroid.xutils.exception.DbException;
import com.alritro.model.User;

public class StarUserDao {
	private static volatile StarUserDao instance = null;
	private DbUtils dbUtils;
	public static final String DBNAME = "staruser.db";

	/**
	 * Any error while creating the table is printed, and construction still finishes with the
	 * opened DbUtils.
	 */
	private StarUserDao(Context context) {
		if (dbUtils == null) {
			String path = UcManager.getInstance(context).getDatabasePath();
			dbUtils = DbUtils.create(context, path, DBNAME, 5, null);
			dbUtils.configDebug(true);
			dbUtils.configAllowTransaction(true);
			try {
				SqlInfo sqlInfo = SqlInfoBuilder.buildCreateTableSqlInfo(
						dbUtils, User.class);
				dbUtils.execNonQuery(sqlInfo);
				String execAfterTableCreated = TableUtils
						.getExecAfterTableCreated(User.class);
				if (!TextUtils.isEmpty(execAfterTableCreated)) {
					dbUtils.execNonQuery(execAfterTableCreated);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Get the DAO object for User, in order to manipulate;
	 * 获取User对应的DAO对象，以便操作；
	 */
	public static StarUserDao getInstance(Context context) {
		// Double-checked locking on the volatile field builds one instance even when threads race;
		// the context of the first call fixes the database path.
		if (instance == null) {
			synchronized (StarUserDao.class) {
				if (instance == null) {
					instance = new StarUserDao(context);
				}
			}
		}

		return instance;
	}

	/**
	 * Returns the DbUtil interface object;
	 * 返回DbUtil对象；
	 */
	public DbUtils getDbUtils() {
		return dbUtils;
	}

	public void close() {
		if (null != instance) {
			if (dbUtils != null) {
				dbUtils.close(DBNAME);
				dbUtils = null;
			}

			// Clearing instance makes the next getInstance build a new DAO and reopen the
			// database.
			instance = null;
		}
	}

	/**
	 * 星标同事: 以通讯录中的资料(没有时只有 nid)存入 staruser.db
	 */
	public static void insert(Context context, String userNid) {
		// The starred row copies the full contact record when one exists, and otherwise a User
		// holding only the nid. saveOrUpdate lets a repeated star overwrite the same row.
		User user = UcLibrayDBUtils.getInstance(context).getUser(userNid);
		if (user == null) {
			user = new User();
			user.setUserNID(userNid);
		}
		try {
			getInstance(context).getDbUtils().saveOrUpdate(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void delete(Context context, String userNid) {
		try {
			// The nid serves as the User id in this table, matching how insert stores it.
			getInstance(context).getDbUtils().deleteById(User.class, userNid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 星标同事中的该用户, 不是星标时返回 null */
	public static User findUserByNid(Context context, String userNid) {
		try {
			return getInstance(context).getDbUtils().findById(User.class, userNid);
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}
}
