/*
 * Keeps resumable-download records in an SQLite table, with one helper per database directory.
 * getInstance resolves the directory and writes the database file path into shared static fields.
 * It then builds or reuses the helper cached for that directory. Each row is keyed by download URL
 * and holds total size, progress, state, save and unzip paths and a time value. Every data method
 * opens the database through getWritableDatabase and prints rather than rethrows exceptions from
 * its SQL, and each by-URL method binds the URL as a parameter.
 */
package com.alritro.meap.core.net.http.bigio.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLiteOpenHelper, use to create database table
 */
public class NSMeapDownloadHelper extends SQLiteOpenHelper {

	/**
	 * Database file path handed to the constructor; every getInstance call overwrites it, so its
	 * value only matters at the moment a new helper is constructed.
	 */
	private static String DB_NAME = "";

	private static String DB_FILE = null;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which drops all
	 * stored records.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_NAME = "breakdownload.db";

	private static NSMeapDownloadHelper mInstance;

	/**
	 * Caches helpers by directory string, so two calls with the same string share one helper and
	 * one database, while a different string for the same folder yields a separate helper.
	 */
	private static Map<String, NSMeapDownloadHelper> mMap = new HashMap<String, NSMeapDownloadHelper>();

	private NSMeapDownloadHelper(Context context) {
		// DB_NAME is read here, so getInstance must assign it first; the helper keeps that path
		// even after later calls overwrite the field.
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	/**
	 * An empty path falls back to the default database directory, which is created if missing. The
	 * database file is <dir>/breakdownload.db. mInstance is left pointing at the helper returned
	 * here, and every query method below goes through the database of its own helper.
	 */
	public static NSMeapDownloadHelper getInstance(Context context, String databasPath) {
		DB_NAME = "";

		if (TextUtils.isEmpty(databasPath)) {
			DB_FILE = FilePathUtil.getDefaultDataBasePath(context);
		} else {
			DB_FILE = databasPath;
		}

		if (DB_FILE != null) {
			File fileDB = new File(DB_FILE);
			if (!fileDB.exists()) {
				fileDB.mkdirs();
			}
		}
		DB_NAME = DB_FILE + "/" + DATABASE_NAME;

		if (!mMap.containsKey(DB_FILE)) {
			mInstance = new NSMeapDownloadHelper(context);
			mMap.put(DB_FILE, mInstance);
		} else {
			mInstance = mMap.get(DB_FILE);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// m_url has no unique constraint, so repeated inserts for one URL leave several rows, and
		// the by-URL readers below keep the last row the cursor returns. SQLiteOpenHelper runs
		// this only when getWritableDatabase first opens a new file.
		String sql4DownloadInfo = "create table if not exists DownloadInfo(" + "m_id integer primary key autoincrement,"
				+ "m_url varchar(10)," + "m_allsize INTEGER," + "m_progress INTEGER," + "m_state INTEGER,"
				+ "m_savepath varchar(100)," + "m_unzippath varchar(100)," + "m_time TIMESTAMP (8))";

		db.execSQL(sql4DownloadInfo);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every download record and recreates the empty schema.
		String sql = "drop table if exists DownloadInfo";
		db.execSQL(sql);
		onCreate(db);
	}

	public void insertDownLoadInfo(NSMeapDownloadBean downLoadInfo) {
		// A null bean is ignored, and an insert failure is only printed, so callers get no signal
		// either way.
		if (downLoadInfo != null) {
			String m_url = downLoadInfo.getUrl();
			int m_allsize = downLoadInfo.getAllSize();
			double m_progress = downLoadInfo.getProgress();
			int m_state = downLoadInfo.getState();
			String m_savepath = downLoadInfo.getSavePath();
			String m_unzippath = downLoadInfo.getUnZipPath();
			long m_time = downLoadInfo.getTime();
			try {
				// Inserts unconditionally; calling this for a URL that already has a row adds a
				// duplicate rather than replacing it.
				String sql = "insert into DownloadInfo" + "(m_url, m_allsize, m_progress,"
						+ "m_state,m_savepath,m_unzippath,m_time) values (?,?,?,?,?,?,?)";

				Object[] bindArgs = new Object[] { m_url, m_allsize, m_progress, m_state, m_savepath, m_unzippath,
						m_time };
				getWritableDatabase().execSQL(sql, bindArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public List<NSMeapDownloadBean> getAllDownloadBean() {
		Cursor cursor = null;
		List<NSMeapDownloadBean> listTemp = new ArrayList<NSMeapDownloadBean>();
		String sql = "SELECT * FROM DownloadInfo";
		try {
			// Returns an empty list, never null, when the table is empty or the query fails; the
			// finally block closes the cursor on every path.
			cursor = getWritableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NSMeapDownloadBean dbean = new NSMeapDownloadBean();
					dbean.setUrl(cursor.getString(cursor.getColumnIndex("m_url")));
					dbean.setAllSize(cursor.getInt(cursor.getColumnIndex("m_allsize")));
					dbean.setProgress(cursor.getInt(cursor.getColumnIndex("m_progress")));
					dbean.setState(cursor.getInt(cursor.getColumnIndex("m_state")));
					dbean.setSavePath(cursor.getString(cursor.getColumnIndex("m_savepath")));
					dbean.setUnZipPath(cursor.getString(cursor.getColumnIndex("m_unzippath")));
					dbean.setTime(cursor.getLong(cursor.getColumnIndex("m_time")));
					listTemp.add(dbean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listTemp;
	}

	public long getDownLoadAllSizeByUrl(String url) {
		long result = 0;
		Cursor cursor = null;
		String sql = "SELECT m_allsize FROM DownloadInfo WHERE m_url = ?";
		String[] bindArgs = new String[] { url };
		try {
			cursor = getWritableDatabase().rawQuery(sql, bindArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					// With no matching row the result stays 0; with several, the loop keeps the
					// last one's size. The column is read as int and widened to long.
					int msize = cursor.getInt(cursor.getColumnIndex("m_allsize"));
					result = msize;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public String getSavePathByUrl(String url) {
		Cursor cursor = null;
		String result = null;
		String sql = "SELECT m_savepath FROM DownloadInfo WHERE m_url = ?";
		String[] bindArgs = new String[] { url };
		try {
			// Returns null when no row matches or the query fails; with duplicate URLs the last
			// row's path wins.
			cursor = getWritableDatabase().rawQuery(sql, bindArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					result = cursor.getString(cursor.getColumnIndex("m_savepath"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public String getUnzipPathByUrl(String url) {
		String result = null;
		Cursor cursor = null;
		String sql = "SELECT m_unzippath FROM DownloadInfo WHERE m_url = ?";
		String[] bindArgs = new String[] { url };
		try {
			// Same rules as getSavePathByUrl: null on no match or failure, last duplicate wins.
			cursor = getWritableDatabase().rawQuery(sql, bindArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					result = cursor.getString(cursor.getColumnIndex("m_unzippath"));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * downLoadInfo must be non-null, since its getters run outside the try. Only size, progress,
	 * state and time are written, and the stored paths are kept. It returns false only when
	 * execSQL throws, so an update matching no row still returns true.
	 */
	public boolean updataDownloadBean(NSMeapDownloadBean downLoadInfo) {
		boolean succ = true;
		String m_url = downLoadInfo.getUrl();
		int m_allsize = downLoadInfo.getAllSize();
		int m_progress = downLoadInfo.getProgress();
		int m_state = downLoadInfo.getState();
		long m_time = downLoadInfo.getTime();
		try {
			String sql = "update DownloadInfo set " + "m_allsize = ?," + "m_progress = ?,m_state = ?,"
					+ "m_time = ? where" + " m_url = ?";

			Object[] bindArgs = new Object[] { m_allsize, m_progress, m_state, m_time, m_url };
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
			succ = false;
		}
		return succ;
	}

	public void updataDownloadStateByUrl(int state, String url) {
		try {
			// Changes only m_state; m_time keeps its stored value.
			String sql = "update DownloadInfo set " + "m_state = ?" + " where" + " m_url = ?";

			Object[] bindArgs = new Object[] { state, url };
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteDownLoadBeanByUrl(String url, DatabaseCallBackInterface mBackInterface) {
		try {

			// Removes every row with this URL; an unknown URL deletes nothing and raises no error.
			// The overload below runs the same statement.
			String sql = "delete from DownloadInfo where m_url = ?";
			String[] bindArgs = new String[] { url };
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteDownLoadBeanByUrl(String url) {
		try {
			String sql = "delete from DownloadInfo where m_url = ?";
			String[] bindArgs = new String[] { url };
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface DatabaseCallBackInterface {
		void deleteBack();
	}

	public NSMeapDownloadBean getDownLoadBeanByUrl(String url) {
		NSMeapDownloadBean resultInfo = null;
		NSMeapLogger.d("getDownLoadBeanByUrl" + "  >>  " + "select * from DownloadInfo where m_url = " + url);
		try {
			String sql = "select * from DownloadInfo where m_url=?";
			String[] bindArgs = new String[] { url };
			// Returns null when no row matches; if several match, the last row read wins. Columns
			// are looked up by name, so the column order of select * does not matter.
			Cursor cursor = getWritableDatabase().rawQuery(sql, bindArgs);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NSMeapDownloadBean info = new NSMeapDownloadBean();
					info.setUrl(cursor.getString(cursor.getColumnIndex("m_url")));
					info.setAllSize(cursor.getInt(cursor.getColumnIndex("m_allsize")));
					info.setProgress(cursor.getInt(cursor.getColumnIndex("m_progress")));
					info.setState(cursor.getInt(cursor.getColumnIndex("m_state")));
					info.setSavePath(cursor.getString(cursor.getColumnIndex("m_savepath")));
					info.setUnZipPath(cursor.getString(cursor.getColumnIndex("m_unzippath")));
					info.setTime(cursor.getLong(cursor.getColumnIndex("m_time")));
					resultInfo = info;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultInfo;
	}
}
