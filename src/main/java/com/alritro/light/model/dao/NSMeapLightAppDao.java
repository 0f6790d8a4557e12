/*
 * Stores light apps and their permission, push, html page and action rows in a per-user SQLite
 * database through xUtils DbUtils, and reads them back. Saving writes the app row, then replaces
 * each child set by deleting rows carrying the app's id before inserting the new ones; each html
 * page in turn replaces its actions by html id. Lookups rebuild an app with its pages and actions,
 * or walk from action to page to app. An upgrade to version 4 adds columns for fields new to the
 * app and permission classes.
 */
package com.alritro.light.model.dao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.ColumnUtils;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.alritro.light.model.NSMeapAction;
import com.alritro.light.model.NSMeapHtml;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.light.model.NSMeapMainUrl;
import com.alritro.light.model.NSMeapPermission;
import com.alritro.light.model.NSMeapPush;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.SPKey;
import com.alritro.util.SharedUtil;
import com.alritro.util.UcFilePathUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class represents light app.
 * 
 * 
 */

public class NSMeapLightAppDao {

	private DbUtils dbUtils;
	/**
	 * Raising this number makes DbUtils run the upgrade listener, which adds missing columns for
	 * NSMeapLightApp and NSMeapPermission only.
	 */
	private final static int dbVersion = 4;
	public static final String databaseName = "nsmeaplight.db";
	/**
	 * Static, so it holds the path last opened by any instance, while each instance keeps its own
	 * handle.
	 */
	private static String dbPath;

	/**
	 * 打开当前用户的light数据库，升级时为新增字段补列
	 * 
	 * @param mContext
	 */
	public NSMeapLightAppDao(Context mContext) {
		// The database file lives in the per-user directory from getLightAppPath, so each user
		// gets a separate nsmeaplight.db.
		String tempPath = getLightAppPath(mContext);
		if (!TextUtils.isEmpty(dbPath) && dbPath.equals(tempPath)) {
		} else {
			close();
		}

		if (dbUtils == null) {
			dbPath = tempPath;
			Log.e("TAG", "-----databasePath====================" + dbPath);
			dbUtils = DbUtils.create(mContext, dbPath, databaseName,
					dbVersion, new DbUtils.DbUpgradeListener() {
						@Override
						public void onUpgrade(DbUtils db, int oldVersion,
								int newVersion) {
							NSMeapLogger.e("onUpgrade...." + "oldVersion:"
									+ oldVersion + "newVersion:" + newVersion);
							// Only these two classes get missing columns added; other tables keep
							// their schema on upgrade.
							updateDb(db, NSMeapLightApp.class);
							updateDb(db, NSMeapPermission.class);
						}
					});
			// 打开调试开关，会在log里看到sql。
			dbUtils.configDebug(true);
			dbUtils.configAllowTransaction(true);
		}
		try {
			// Only the app table is created here; a failure is printed and construction still
			// completes.
			dbUtils.createTableIfNotExist(NSMeapLightApp.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public boolean insterOrUpdate(NSMeapLightApp app) {
		boolean result = true;
		try {
			// The app row goes first, then the children; on a DbException at any step the method
			// returns false and does not undo the steps that already ran.
			dbUtils.saveOrUpdate(app);
			deleteAndAddPermission(app);
			deleteAndAddPush(app);
			deleteAndAddHtml(app);
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 包括每个html的actions
	 * 
	 * @param app
	 * @throws DbException
	 */
	private void deleteAndAddHtml(NSMeapLightApp app) throws DbException {
		if (app != null) {
			List<NSMeapHtml> htmls = app.getHtmls();
			// A null list leaves stored pages alone, while an empty list deletes them all and
			// inserts nothing.
			if (htmls != null) {
				WhereBuilder whereBuilder = WhereBuilder.b("appID", "=",
						app.getAppID());
				dbUtils.delete(NSMeapHtml.class, whereBuilder);
				// Each page's actions are replaced, matched by that page's id, before the pages
				// themselves are saved.
				for (NSMeapHtml html : htmls) {
					deleteAndAddAction(html);
				}
				dbUtils.saveOrUpdateAll(htmls);
			}
		}
	}

	/**
	 * @param html
	 * @throws DbException
	 */
	private void deleteAndAddAction(NSMeapHtml html) throws DbException {
		if (html != null) {
			List<NSMeapAction> actions = html.getActions();
			if (actions != null) {
				WhereBuilder whereBuilder = WhereBuilder.b("htmlID", "=",
						html.getId());
				dbUtils.delete(NSMeapAction.class, whereBuilder);
				dbUtils.saveOrUpdateAll(actions);
			}
		}
	}

	/**
	 * @param app
	 * @throws DbException
	 */
	private void deleteAndAddPermission(NSMeapLightApp app) throws DbException {
		if (app != null) {
			Map<String, NSMeapPermission> maps = app.getPersmissionMap();

			if (maps != null) {
				// Only the map values are saved; each row's own permission field, not the map key,
				// becomes the key when findLightAppPermission reads them back.
				List<NSMeapPermission> permissions = new ArrayList<NSMeapPermission>();
				for (Map.Entry<String, NSMeapPermission> entry : maps.entrySet()) {
					permissions.add(entry.getValue());
				}
				WhereBuilder whereBuilder = WhereBuilder.b("appID", "=",
						app.getAppID());
				dbUtils.delete(NSMeapPermission.class, whereBuilder);
				dbUtils.saveOrUpdateAll(permissions);
			}
		}
	}

	private void deleteAndAddPush(NSMeapLightApp app) throws DbException {
		if (app != null) {
			List<NSMeapPush> pushs = app.getPushMap();
			// Same rule as the html pages: a null list keeps old pushes, an empty one clears them.
			if (pushs != null) {
				WhereBuilder whereBuilder = WhereBuilder.b("appID", "=",
						app.getAppID());
				dbUtils.delete(NSMeapPush.class, whereBuilder);
				dbUtils.saveOrUpdateAll(pushs);
			}
		}
	}

	/**
	 * 查询lightApp
	 * 
	 * @param appID
	 * @return
	 * @throws DbException
	 */
	public NSMeapLightApp findLightAppBean(String appID) throws DbException {
		try {
			// Null when no app has this id; pages are attached only when at least one is found.
			NSMeapLightApp app = dbUtils.findById(NSMeapLightApp.class, appID);
			if (app != null) {
				Selector selector = Selector.from(NSMeapHtml.class);
				selector.where("appID", "=", app.getAppID());
				List<NSMeapHtml> htmls = dbUtils.findAll(selector);
				if (htmls != null && htmls.size() > 0) {
					for (NSMeapHtml html : htmls) {
						Selector actionSelector = Selector
								.from(NSMeapAction.class);
						actionSelector.where("htmlID", "=", html.getId());
						List<NSMeapAction> actions = dbUtils
								.findAll(actionSelector);
						html.setActions(actions);
					}
					app.setHtmls(htmls);
				}
			}
			return app;
		} catch (DbException e) {
			e.printStackTrace();
			throw e;
		} 
	}

	/**
	 * 根据Action标识查询对应LightApp列表。 1.通过Action表拿到htmlID列表。
	 * 2.Html表查询htmlID列表查出所有Html列表。 3.拿到htmlList 对应的唯一appID去查询 所有App列表。
	 * 
	 * @param action
	 * @return
	 */
	public List<NSMeapLightApp> findLightAppAction(String action)
			throws DbException {
		// A name matching action rows on pages P1 and P2 of one app A loads A twice; the contains
		// check, using NSMeapLightApp's equals, decides whether the second copy is dropped.
		List<NSMeapLightApp> apps = new ArrayList<NSMeapLightApp>();
		Selector selectorAction = Selector.from(NSMeapAction.class);
		selectorAction.where("name", "=", action);
		List<NSMeapAction> actions = dbUtils.findAll(selectorAction);
		if (actions != null && actions.size() > 0) {
			List<NSMeapHtml> htmls = new ArrayList<NSMeapHtml>();
			for (NSMeapAction mAction : actions) {
				NSMeapHtml html = dbUtils.findById(NSMeapHtml.class,
						mAction.getHtmlID());
				if (html != null) {
					htmls.add(html);
				}
			}
			if (htmls != null && htmls.size() > 0) {
				for (NSMeapHtml html : htmls) {
					// Pages without an app id are skipped; an empty list, never null, comes back
					// when nothing matches.
					if (!TextUtils.isEmpty(html.getAppID())) {
						NSMeapLightApp app = findLightAppBean(html.getAppID());
						if (app != null) {
							if (!apps.contains(app)) {
								apps.add(app);
							}
						}
					}
				}
			}
		}
		return apps;
	}

	public void saveOrInsert(NSMeapMainUrl mainUrl) throws DbException {
		dbUtils.saveOrUpdate(mainUrl);
	}

	public void saveOrInsert(List<NSMeapMainUrl> mainUrls) throws DbException {
		dbUtils.saveOrUpdateAll(mainUrls);
	}

	/**
	 * 根据app查找对应权限
	 * 
	 * @param app
	 * @return
	 * @throws DbException
	 */
	public Map<String, NSMeapPermission> findLightAppPermission(
			NSMeapLightApp app) throws DbException {
		Map<String, NSMeapPermission> map = new HashMap<String, NSMeapPermission>();
		Selector selector = Selector.from(NSMeapPermission.class);
		selector.where("appID", "=", app.getAppID());
		List<NSMeapPermission> permissions = dbUtils.findAll(selector);
		if (permissions != null) {
			for (NSMeapPermission permission : permissions) {
				// Rows sharing a permission name collapse into one entry, the last one read.
				map.put(permission.getPermission(), permission);
			}
		}
		return map;
	}
	
	public List<NSMeapPush> findLightAppPush(NSMeapLightApp app) throws DbException{
		Selector selector = Selector.from(NSMeapPush.class);
		selector.where("appID", "=", app.getAppID());
		List<NSMeapPush> pushes = dbUtils.findAll(selector);
		return pushes;
	}

	@SuppressWarnings("rawtypes")
	private static void updateDb(DbUtils db, Class<?> entityType) {
		// Any failure, such as a rejected alter statement, is swallowed, and the fields after it
		// are not processed.
		try {
			// The name comes from the entity's table mapping, e.g. RMADAppPermissionModel for
			// NSMeapPermission.
			Table table = Table.get(db, entityType);
			String tableName = table.tableName;
			if (db.tableIsExist(entityType)) {
				List<String> dbFildsList = new ArrayList<String>();
				String sql = "select * from " + tableName;
				// Column names come from the cursor of a full select, which reports them even for
				// an empty table.
				Cursor dbCursor = db.execQuery(sql);
				int count = dbCursor.getColumnCount();
				// 读取数据库中所有字段
				for (int i = 0; i < count; i++) {
					dbFildsList.add(dbCursor.getColumnName(i));
				}
				dbCursor.close();
				// 获取实体类中所有字段
				Field[] f = entityType.getDeclaredFields();
				for (int i = 0; i < f.length; i++) {
					// Column names are taken to equal field names; serialVersionUID, transient and
					// static fields are not columns.
					String fildName = f[i].getName();// 获得字段，实体类中的字段
					if (fildName.equals("serialVersionUID")
							|| ColumnUtils.isTransient(f[i])
							|| Modifier.isStatic(f[i].getModifiers())) {
						continue;
					}
					String fildType = f[i].getType().toString();// 获得字段类型
					if (!dbFildsList.contains(fildName)) {
						// 在类里面但是数据库不存在此字段则新加入一个字段
						NSMeapLogger.e("onUpgrade .....add.column....."
								+ fildName);
						NSMeapLogger.e("onUpgrade .....fildType....."
								+ fildType);
						// A new String field ext3 on NSMeapPermission would run "alter table
						// RMADAppPermissionModel add ext3 TEXT"; int, long and boolean get
						// INTEGER, and other field types get no column.
						if (fildType.equals("class java.lang.String")) {
							db.execNonQuery("alter table " + tableName
									+ " add " + fildName + " TEXT ");
						} else if (fildType.equals("int")
								|| fildType.equals("long")
								|| fildType.equals("boolean")) {
							db.execNonQuery("alter table " + tableName
									+ " add " + fildName + " INTEGER ");
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public void close() {
		if (dbUtils != null) {
			dbUtils.close(databaseName);
			dbUtils = null;
		}
	}
	
	public static String getLightAppPath(Context context) {
		// Returns "" when there is no context or FilePathUtil.DEFAULT_STORAGE_DIRECTORY is null;
		// otherwise the company path, the stored user id and "/light", creating the directories if
		// they are missing.
		String accountDataBasePath = "";
		if (context != null && FilePathUtil.DEFAULT_STORAGE_DIRECTORY != null) {
			String userNid = SharedUtil.getString(context, SPKey.FILENAME,
					"nid");
			accountDataBasePath = UcFilePathUtil.getCompanyPath(context)
					+ File.separator + userNid + "/light";
			File f = new File(accountDataBasePath);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		return accountDataBasePath;
	}
}
