/*
 * Wraps xUtils DbUtils for one user database. A lazily created singleton opens the file under the
 * current user's directory on first use, and each helper runs one lookup, save, delete, count or
 * raw statement. Errors are printed and turned into null, false, 0 or nothing, so for example
 * getUser gives null both for a missing row and for a failed query. close drops both the handle
 * and the singleton, so the next getInstance and getDbUtils reopen against whichever user is
 * current then.
 */
package com.alritro.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserExpand;
import com.alritro.model.UserDeparment;

import java.util.List;

/**
 * 用户中心数据库(user.db)操作类: 持有当前用户的 DbUtils
 */
public class UcLibrayDBUtils {
	private Context context;
	private DbUtils dbUtils;
	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile UcLibrayDBUtils instance = null;

	private UcLibrayDBUtils(Context context) {
		// Keeps the application context, so the singleton does not hold on to an Activity passed
		// in.
		this.context = context.getApplicationContext();
	}

	public static UcLibrayDBUtils getInstance(Context context) {
		if (instance == null) {
			synchronized (UcLibrayDBUtils.class) {
				if (instance == null) {
					instance = new UcLibrayDBUtils(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 首次使用时按当前用户的数据库目录打开 user.db
	 */
	public synchronized DbUtils getDbUtils() {
		// The path is read only while the handle is null, so switching user needs close first;
		// until then the earlier user's file stays open.
		if (dbUtils == null) {
			String path = UcManager.getInstance(context).getDatabasePath();
			dbUtils = DbUtils.create(context, path, UcManager.CONTACTS_DB_NAME);
			// Turns on xUtils debug output and lets its batch operations run inside transactions.
			dbUtils.configDebug(true);
			dbUtils.configAllowTransaction(true);
		}
		return dbUtils;
	}

	/**
	 * 关闭数据库, 下次 getInstance 时按当前用户重新打开
	 */
	public synchronized void close() {
		// Also takes the class lock that getInstance uses, so a concurrent getInstance cannot hand
		// out the instance while it is being reset.
		synchronized (UcLibrayDBUtils.class) {
			if (dbUtils != null) {
				dbUtils.close(UcManager.CONTACTS_DB_NAME);
				dbUtils = null;
			}
			// An object a caller already holds still works afterwards: its getDbUtils reopens the
			// database because dbUtils is null.
			instance = null;
		}
	}

	/**
	 * 按 nid 取用户, 不存在或出错时返回 null
	 */
	public User getUser(String userNid) {
		try {
			return getDbUtils().findById(User.class, userNid);
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按 nid 取用户扩展信息, 不存在或出错时返回 null
	 */
	public UserExpand getUserExpand(String userNid) {
		try {
			return getDbUtils().findById(UserExpand.class, userNid);
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存或更新用户
	 */
	public boolean saveOrUpdateUser(User user) {
		try {
			getDbUtils().saveOrUpdate(user);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除用户
	 */
	public void deleteUser(String userNid) {
		try {
			getDbUtils().deleteById(User.class, userNid);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按姓名、昵称、英文名或手机号模糊查询用户
	 */
	public List<User> getUsersByKeyword(String keyword) {
		// Each column is matched on a substring, for example keyword "li" becomes "%li%", and the
		// four conditions are joined with OR.
		String like = "%" + keyword + "%";
		try {
			return getDbUtils().findAll(Selector.from(User.class)
					.where("realName", "like", like)
					.or("nickName", "like", like)
					.or("userName", "like", like)
					.or("userMobile", "like", like));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 部门下直属人员数
	 */
	public long getUserCountById(String deptId) {
		try {
			// Counts user-department relation rows, so the result is one per row that links a user
			// to this department.
			return getDbUtils().count(Selector.from(UserDeparment.class).where("deptId", "=", deptId));
		} catch (DbException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 删除用户的所有部门关系
	 */
	public void deleteUserDept(String userNid) {
		try {
			getDbUtils().delete(UserDeparment.class, WhereBuilder.b("userId", "=", userNid));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveOrUpdateUserDept(UserDeparment userDeparment) {
		try {
			getDbUtils().saveOrUpdate(userDeparment);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按部门id取部门, 不存在或出错时返回 null
	 */
	public Department getDepartment(String deptNid) {
		try {
			return getDbUtils().findById(Department.class, deptNid);
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 查询直属子部门(按排序), keyword 非空时按名称过滤
	 */
	public List<Department> searchChildDepartments(String deptNid, String keyword) {
		try {
			// Only direct children are returned, because the filter is on the parent id.
			Selector selector = Selector.from(Department.class).where("pareNID", "=", deptNid);
			if (!TextUtils.isEmpty(keyword)) {
				selector.and("name", "like", "%" + keyword + "%");
			}
			// orderBy with false asks xUtils for ascending order of position.
			return getDbUtils().findAll(selector.orderBy("position", false));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存或更新部门信息
	 */
	public void alterDepartmentInfo(Department department) {
		try {
			getDbUtils().saveOrUpdate(department);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * saveDBVersion and updateDBVersion run the same replace, since the row may or may not exist
	 * yet.
	 */
	public void saveDBVersion(String dbVersion) {
		writeDBVersion(dbVersion);
	}

	public void updateDBVersion(String dbVersion) {
		writeDBVersion(dbVersion);
	}

	// 通讯录数据版本存于 DB_VERSION 表的唯一一行
	private void writeDBVersion(String dbVersion) {
		try {
			// The table is created on demand because no mapped entity class exists for xUtils to
			// create it from.
			getDbUtils().execNonQuery("create table if not exists DB_VERSION (id INTEGER PRIMARY KEY, version TEXT)");
			// replace with the fixed id 1 keeps a single row: the first call inserts it and later
			// calls overwrite its version.
			SqlInfo sqlInfo = new SqlInfo("replace into DB_VERSION (id, version) values (1, ?)");
			sqlInfo.addBindArg(dbVersion);
			getDbUtils().execNonQuery(sqlInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
