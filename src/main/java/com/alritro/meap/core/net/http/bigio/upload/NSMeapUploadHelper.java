/*
 * Keeps upload records in the SQLite table UploadInfo, one row per fileID, and maps rows to and
 * from NSMeapUploadBean. The two getInstance overloads share one static helper and rebuild it when
 * the database path changes. Because the constructor reads the static DB_NAME, each overload must
 * set that name before it constructs. Writes go through execSQL with bound arguments. Most methods
 * catch and print their own exceptions, so callers see null, an empty list or false rather than an
 * error.
 */
package com.alritro.meap.core.net.http.bigio.upload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传信息储存表
 */
public class NSMeapUploadHelper extends SQLiteOpenHelper {
	/**
	 * The helper built last by either getInstance overload. Every query below goes through the
	 * database of its own helper.
	 */
	private static NSMeapUploadHelper mInstance;
	/**
	 * File name handed to SQLiteOpenHelper. Both getInstance overloads rewrite it before
	 * construction; for example, the custom path "/sdcard/app" becomes "/sdcard/app/upload.db".
	 */
	private static String DB_NAME = "upload.db";
	private static String DB_FILE = null;

	private static final int DATABASE_VERSION = 1;

	/**
	 * 获取上传数据库实例，使用默认数据库地址
	 * 
	 * @param context
	 *            上下文
	 **/
	public static NSMeapUploadHelper getInstance(Context context) {
		// When the default path is null, DB_NAME keeps whatever value the last getInstance call
		// left in it.
		DB_FILE = FilePathUtil.getDefaultDataBasePath(context);
		if (DB_FILE != null) {
			DB_NAME = "upload.db";
			// The directory is created first so that SQLite can create upload.db inside it on the
			// first open.
			File fileDB = new File(DB_FILE);
			if (!fileDB.exists()) {
				fileDB.mkdirs();
			}
			DB_NAME = DB_FILE + "/" + DB_NAME;
		}
		// Rebuilds only when no helper exists or the last one came from the custom-path overload.
		// Otherwise the existing helper is returned unchanged.
		if (mInstance == null || hasPath) {
			mInstance = new NSMeapUploadHelper(context);
			hasPath = false;
		}
		return mInstance;
	}

	/**
	 * True while mInstance was built by the custom-path overload. Each overload sets or clears it,
	 * so switching between overloads forces a new helper.
	 */
	private static boolean hasPath = false;

	/**
	 * 获取上传数据库实例，数据库地址自定义
	 * 
	 * @param context
	 *            上下文
	 * @param dabasePath
	 *            数据库文件地址
	 * */
	public static NSMeapUploadHelper getInstance(Context context,
			String dabasePath) {
		DB_NAME = "upload.db";
		// For example, "/data/db" gives "/data/db/upload.db". This full string is also what
		// getDatabaseName reports, so the check below can compare the two directly.
		DB_NAME = dabasePath + "/" + DB_NAME;

		// The helper is rebuilt when the previous one came from the default overload or was
		// built for a different custom path.
		if (mInstance == null || !hasPath || !DB_NAME.equals(mInstance.getDatabaseName())) {
			mInstance = new NSMeapUploadHelper(context);
			hasPath = true;
		}
		return mInstance;
	}

	/**
	 * Private, so instances come only from getInstance, which has set DB_NAME before this runs.
	 */
	private NSMeapUploadHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	/**
	 * m_fileID is the primary key, so inserting a second record with the same fileID raises a
	 * constraint error. insert catches and prints that error and leaves the existing row as it
	 * was.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 上传信息表
		// 上传文件名，上传路径，id，token，主机地址，文件大小，当前大小，上传状态，速度，版本，上传时间
		String sql4DownloadInfo = "create table if not exists UploadInfo(m_fileName varchar(100),"
				+ "m_filePath varchar(100),"
				+ "m_fileID varchar(100) primary key,"
				+ "m_token varchar(100),"
				+ "m_serverHost varchar(100),"
				+ "m_fileSize INTEGER,"
				+ "m_progress INTEGER,"
				+ "m_state INTEGER,"
				+ "m_rate INTEGER,"
				+ "m_fv varchar(256)," + "m_time TIMESTAMP (8))";
		db.execSQL(sql4DownloadInfo);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists DownloadInfo");
		onCreate(db);
	}

	/**
	 * 插入一条新纪录
	 * 
	 * @param uploadBean
	 *            上传记录实体bean
	 */
	public void insert(NSMeapUploadBean uploadBean) {
		// A null bean is ignored without any error.
		if (uploadBean != null) {
			String filename = uploadBean.getFileName();
			String mfilePath = uploadBean.getFilePath();
			String fileID = uploadBean.getFileID();
			double progress = uploadBean.getProgress();
			int state = uploadBean.getState();
			String token = uploadBean.getToken();
			String serverHost = uploadBean.getServerHost();
			int fileSize = uploadBean.getFileSize();
			int rate = uploadBean.getRate();
			String fv;
			// A null rev is stored as an empty string, so rows written here never hold null in
			// m_fv.
			if (uploadBean.getRev() == null) {
				fv = "";
			} else {
				fv = uploadBean.getRev();
			}
			long time = uploadBean.getTime();

			try {
				// The column list is not in table order; bindArgs must follow this list, with
				// fileID in the ninth place.
				String sql = "insert into UploadInfo(m_fileName, m_filePath, m_token,m_serverHost,m_fileSize,m_state,m_progress,m_rate,m_fileID,m_fv,m_time) values (?,?,?,?,?,?,?,?,?,?,?)";
				Object[] bindArgs = new Object[] { filename, mfilePath, token,
						serverHost, fileSize, state, progress, rate, fileID,
						fv, time };
				NSMeapLogger.e("bindArgs:" + bindArgs);
				// getWritableDatabase opens the file, or creates it through onCreate, on first
				// use. Any failure is only printed, so callers cannot tell whether the row was
				// written.
				getWritableDatabase().execSQL(sql, bindArgs);
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

	}

	/**
	 * 获取列表信息
	 * 
	 * @return 集合对象
	 */
	public List<NSMeapUploadBean> getAllUploadBean() {
		List<NSMeapUploadBean> listTemp = new ArrayList<NSMeapUploadBean>();
		Cursor cursor = null;

		// Rows come back newest first. m_fv is not read here, so the beans in this list carry no
		// rev. Returns an empty list, never null, when the table is empty or the query fails.
		String sql = "SELECT * FROM UploadInfo ORDER BY m_time DESC";// 按时间倒序
		try {
			cursor = getWritableDatabase().rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					NSMeapUploadBean dbean = new NSMeapUploadBean();
					dbean.setFileID(cursor.getString(cursor
							.getColumnIndex("m_fileID")));
					dbean.setFileName(cursor.getString(cursor
							.getColumnIndex("m_fileName")));
					dbean.setFilePath(cursor.getString(cursor
							.getColumnIndex("m_filePath")));
					dbean.setToken(cursor.getString(cursor
							.getColumnIndex("m_token")));
					dbean.setServerHost(cursor.getString(cursor
							.getColumnIndex("m_serverHost")));
					dbean.setFileSize(cursor.getInt(cursor
							.getColumnIndex("m_fileSize")));
					dbean.setState(cursor.getInt(cursor
							.getColumnIndex("m_state")));
					dbean.setProgress(cursor.getInt(cursor
							.getColumnIndex("m_progress")));
					dbean.setRate(cursor.getInt(cursor.getColumnIndex("m_rate")));
					dbean.setTime(cursor.getLong(cursor
							.getColumnIndex("m_time")));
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

	/**
	 * 最早加入的、状态为 state 的上传（如 0 等待中）；没有时返回 null。
	 * 上传表不记文件夹，filerId 与 doneFilerId（刚完成的上传所在文件夹）只说明调用的场合
	 */
	public NSMeapUploadBean getFirstUploadOfState(String filerId, String doneFilerId, int state) {
		List<NSMeapUploadBean> all = getAllUploadBean();
		// The list is newest first, so walking it from the end visits the oldest record first. For
		// example, with times [30, 20, 10] and states [0, 2, 0], state 0 returns the record with
		// time 10.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).getState() == state) {
				return all.get(i);
			}
		}
		return null;
	}

	/**
	 * 更新上传状态 , token , time ,rate ,progress 字段
	 * 
	 * @param uploadInfo
	 *            传入实体类
	 */
	public boolean updataUploadBean(NSMeapUploadBean uploadInfo) {
		// Returns false only for a null bean or an exception. It returns true even when no row has
		// this fileID, because execSQL does not report how many rows it changed.
		boolean updateSuccess = false;
		if (uploadInfo != null) {
			updateSuccess = true;
			String filename = uploadInfo.getFileID();

			int rate = uploadInfo.getRate();
			int progress = uploadInfo.getProgress();
			int state = uploadInfo.getState();
			long time = uploadInfo.getTime();
			String token = uploadInfo.getToken();
			try {

				// Name, path, host, size and m_fv are left unchanged. The row is matched on fileID
				// even though the local variable holding it is called filename.
				String sql = "update UploadInfo set m_state = ?,m_progress = ?,m_rate = ? ,m_token = ? ,m_time = ?" + " where m_fileID = ?";
				Object[] bindArgs = new Object[] { state, progress, rate, token, time, filename };
				getWritableDatabase().execSQL(sql, bindArgs);
			} catch (Exception e) {
				e.printStackTrace();
				updateSuccess = false;
			}
		}

		return updateSuccess;
	}

	/**
	 * 更新上传状态，进度，速度
	 * 
	 * @param uploadInfo
	 *            上传信息实体
	 * @param state
	 *            上传状态
	 * @param progress
	 *            上传进度
	 * @param rate
	 *            上传速度
	 */
	public boolean updata(NSMeapUploadBean uploadInfo, int state, int progress,
			int rate) {
		boolean updateSuccess = true;
		// getFileID runs before the try, so a null uploadInfo throws NullPointerException instead
		// of returning false. The same holds for the two overloads below.
		String filename = uploadInfo.getFileID();
		try {
			String sql = "update UploadInfo set m_state = ?,m_progress = ?,m_rate = ?"
					+ " where m_fileID = ?";
			Object[] bindArgs = new Object[] { state, progress, rate, filename };
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
			updateSuccess = false;
		}
		return updateSuccess;
	}

	/**
	 * 更新上传状态，进度
	 * 
	 * @param uploadInfo
	 *            上传信息实体
	 * @param state
	 *            上传状态
	 * @param progress
	 *            上传进度
	 */
	public boolean updata(NSMeapUploadBean uploadInfo, int state, int progress) {
		boolean updateSuccess = true;
		String filename = uploadInfo.getFileID();
		try {
			String sql = "update UploadInfo set m_state = ?,m_progress = ?"
					+ " where m_fileID = ?";
			Object[] bindArgs = new Object[] { state, progress, filename };
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
			updateSuccess = false;
		}
		return updateSuccess;
	}

	/**
	 * 仅更新上传状态
	 * 
	 * @param uploadInfo
	 *            上传信息实体
	 * @param state
	 *            上传状态
	 */
	public boolean updata(NSMeapUploadBean uploadInfo, int state) {
		boolean updateSuccess = true;
		String filename = uploadInfo.getFileID();
		try {
			// Changes only m_state, for the single row whose primary key is this bean's fileID.
			String sql = "update UploadInfo set m_state = ?" + " where m_fileID = ?";
			Object[] bindArgs = new Object[] { state, filename };
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
			updateSuccess = false;
		}
		return updateSuccess;
	}

	/**
	 * 根据上传名称更新上传状态
	 * 
	 * @param state
	 *            上传状态
	 * @param filename
	 *            文件名字
	 */
	public void updataUploadStateByFileName(int state, String filename) {
		try {
			// m_fileName is not unique, so every row with this name gets the new state.
			String sql = "update UploadInfo set m_state = ? where m_fileName = ?";
			Object[] bindArgs = new Object[] { state, filename };
			getWritableDatabase().execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据文件名字删除上传信息
	 * 
	 * @param filename
	 *            文件名字
	 * @param mBackInterface
	 *            回调接口（未使用）
	 */
	public void deleteUploadByfilename(String filename,
			DatabaseCallBackInterface mBackInterface) {
		try {
			// Removes every row with this file name. mBackInterface is never called.
			String sql = "delete from UploadInfo where m_fileName=?";
			String params[] = new String[] { filename };
			getWritableDatabase().execSQL(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据文件ID删除上传信息
	 * 
	 * @param fileID
	 *            文件ID
	 */
	public void deleteUploadByfileID(String fileID) {
		try {
			// Removes at most one row, since m_fileID is the primary key.
			String sql = "delete from UploadInfo where m_fileID=?";
			String params[] = new String[] { fileID };
			getWritableDatabase().execSQL(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除上传信息
	 * 
	 * @param upload
	 *            传入的实体类
	 **/
	public void remove(NSMeapUploadBean upload) {
		try {
			String sql = "delete from UploadInfo where m_fileID = ?";
			// Does the same as deleteUploadByfileID. A null upload causes a NullPointerException
			// inside the try, which is caught and printed.
			String params[] = new String[] { upload.getFileID() };
			getWritableDatabase().execSQL(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据文件名字获取上传记录实体
	 * 
	 * @param filename
	 *            文件名字
	 * @return NSMeapUploadBean 上传实体
	 */
	public NSMeapUploadBean getUploadBeanByFileName(String filename) {
		NSMeapUploadBean info = null;
		String conditions[] = new String[] { filename };
		String sql = "select * from UploadInfo where m_fileName=?";
		try {
			Cursor cursor = getWritableDatabase().rawQuery(sql,
					conditions);
			if (cursor != null) {
				// Each matching row overwrites info, so when several rows share this name the last
				// one from the cursor wins. fileID and rev are not copied, and the result is null
				// when no row matches.
				while (cursor.moveToNext()) {
					info = new NSMeapUploadBean();
					info.setFileName(cursor.getString(cursor
							.getColumnIndex("m_fileName")));
					info.setFilePath(cursor.getString(cursor
							.getColumnIndex("m_filePath")));
					info.setToken(cursor.getString(cursor
							.getColumnIndex("m_token")));
					info.setServerHost(cursor.getString(cursor
							.getColumnIndex("m_serverHost")));

					info.setFileSize(cursor.getInt(cursor
							.getColumnIndex("m_fileSize")));

					info.setState(cursor.getInt(cursor
							.getColumnIndex("m_state")));
					info.setProgress(cursor.getInt(cursor
							.getColumnIndex("m_progress")));
					info.setRate(cursor.getInt(cursor.getColumnIndex("m_rate")));

					info.setTime(cursor.getLong(cursor
							.getColumnIndex("m_time")));

				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;

	}

	/**
	 * 根据传入的fileID获取上传记录实体
	 * 
	 * @param fileID
	 *            文件fileID
	 * @return 实体对象
	 */
	public NSMeapUploadBean getUploadBeanByFileID(String fileID) {
		NSMeapUploadBean info = null;
		String conditions[] = new String[] { fileID };
		String sql = "select * from UploadInfo where m_fileID=?";
		NSMeapLogger.i("fileID---" + fileID);
		try {
			Cursor cursor = getWritableDatabase().rawQuery(sql,
					conditions);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					info = new NSMeapUploadBean();
					// fileID comes from the argument, not the cursor. This is the only reader that
					// also copies m_fv into rev.
					info.setFileID(fileID);
					info.setFileName(cursor.getString(cursor
							.getColumnIndex("m_fileName")));
					info.setFilePath(cursor.getString(cursor
							.getColumnIndex("m_filePath")));
					info.setToken(cursor.getString(cursor
							.getColumnIndex("m_token")));
					info.setServerHost(cursor.getString(cursor
							.getColumnIndex("m_serverHost")));

					info.setFileSize(cursor.getInt(cursor
							.getColumnIndex("m_fileSize")));

					info.setState(cursor.getInt(cursor
							.getColumnIndex("m_state")));
					info.setProgress(cursor.getInt(cursor
							.getColumnIndex("m_progress")));
					info.setRate(cursor.getInt(cursor.getColumnIndex("m_rate")));
					info.setRev(cursor.getString(cursor.getColumnIndex("m_fv")));
					info.setTime(cursor.getLong(cursor
							.getColumnIndex("m_time")));

				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;

	}

	/**
	 * 根据上传记录实体获取一条上传记录
	 * 
	 * @param uploadBean 上传记录实体
	 * @return 上传记录实体
	 **/
	public NSMeapUploadBean getByPk(NSMeapUploadBean uploadBean) {
		// A null uploadBean throws here, outside any catch. Otherwise the result is null when no
		// row has that fileID.
		return getUploadBeanByFileID(uploadBean.getFileID());
	}

	/**
	 * 数据库操作返回接口
	 * 
	 */
	public interface DatabaseCallBackInterface {

		public void deleteBack();
	}

}
