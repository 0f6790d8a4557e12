/*
 * Opens SQLite databases shipped in assets, read-only. initManager must run before getManager
 * returns non-null. getDatabase copies the asset to the app's database path on first use and
 * caches the open handle by name, reopening it if it was closed.
 */
package com.alritro.meap.widget.cascade.mode;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alritro.meap.core.net.http.bigio.util.IOUtils;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * assets 中的只读数据库：首次使用时复制到应用的数据库目录后打开
 */
public class AssetsDatabaseManager {

	private static AssetsDatabaseManager manager;

	private final Context context;
	private final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

	private AssetsDatabaseManager(Context context) {
		this.context = context;
	}

	public static void initManager(Context context) {
		if (manager == null) {
			// Keeps the application context, so the static instance holds no activity.
			manager = new AssetsDatabaseManager(context.getApplicationContext());
		}
	}

	public static AssetsDatabaseManager getManager() {
		return manager;
	}

	public SQLiteDatabase getDatabase(String name) {
		SQLiteDatabase db = databases.get(name);
		if (db != null && db.isOpen()) {
			return db;
		}
		File file = context.getDatabasePath(name);
		// An existing file is opened as it is; the asset is copied only when no file exists there,
		// and a failed copy yields null.
		if (!file.exists() && !copy(name, file)) {
			return null;
		}
		db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		databases.put(name, db);
		return db;
	}

	private boolean copy(String name, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			dest.getParentFile().mkdirs();
			in = context.getAssets().open(name);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			NSMeapLogger.e("数据库复制失败: " + name + " " + e);
			IOUtils.closeQuietly(out);
			// Removing the partial file lets the next getDatabase retry the copy instead of
			// opening a broken file.
			dest.delete();
			return false;
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}
}
