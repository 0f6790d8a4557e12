/*
 * Keeps one SQLiteOpenHelper for the push database "pn.db", which holds a PnInfo table.
 * getInstance works out the database directory from FilePathUtil, creates it if needed and
 * prefixes it to the file name. It builds the helper only on the first call. getAllPNMessageBean
 * reads the table through that shared instance.
 */
package com.alritro.meap.core.net.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alritro.meap.core.common.utils.FilePathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储message的数据库操作
 * 
 */
class PNHelper extends SQLiteOpenHelper {
	private static PNHelper mInstance;
	private static String DB_NAME = "pn.db";//数据库文件名字
	private static String DB_FILE = null;
	private static final int DATABASE_VERSION = 1;
	public static PNHelper getInstance(Context context) {
		// This is recomputed on every call, but only the name built on the first call reaches the
		// constructor.
		DB_FILE = FilePathUtil.getDefaultDataBasePath(context);
		if(DB_FILE != null){
			File fileDB = new File(DB_FILE);
			if (!fileDB.exists()) {
				// The directory must exist before SQLite can create the database file inside it.
				fileDB.mkdirs();
			}
			// With a directory "dir", the name becomes "dir/pn.db", an absolute path when "dir" is
			// absolute. With no directory it stays "pn.db" in the app's default database location.
			DB_NAME = DB_FILE + "/" + DB_NAME;
		}
		// Later calls return the first instance whatever Context they pass.
		if (mInstance == null) {
			mInstance = new PNHelper(context);
		}
		return mInstance;
	}

	private PNHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	// 创建表信息
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql4UploadInfo = "create table if not exists PnInfo("
				+ "m_id integer primary key autoincrement,"
				+ "m_serverHost varchar(100)," + "m_fileSize INTEGER,"
				+ "m_fileName varchar(100)," + "m_filePath varchar(100),"
				+ "m_token varchar(100)" + ")";
		db.execSQL(sql4UploadInfo);

	}

	//更新数据库 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops PnInfo and all its rows, then recreates it empty.
		db.execSQL("drop table if exists PnInfo");
		onCreate(db);
	}

	/**
	 * 获取PnInfo表中的所有记录
	 * 
	 * @return 返回所有DB中列表信息
	 */
	public List<PNMessage> getAllPNMessageBean() {
		List<PNMessage> listTemp= new ArrayList<PNMessage>();
		Cursor cursor = null;
		String sql = "SELECT * FROM PnInfo";
		try {
			// Uses the singleton rather than this, so it relies on getInstance having run.
			cursor = mInstance.getWritableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				// One default PNMessage is added per row. An empty table gives an empty list, and
				// on an exception the rows collected so far are returned.
				while (cursor.moveToNext()) {
					 PNMessage dbean = new PNMessage();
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

}
