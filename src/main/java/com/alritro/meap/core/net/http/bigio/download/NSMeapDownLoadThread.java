/*
 * Downloads one url into a local file with HttpURLConnection, resuming from a partial file when
 * allowed. run calls download, then writes the reached size, progress and final state into the
 * record and reports through onStateUpdate. download keeps the url-keyed record in
 * breakdownload.db via NSMeapDownloadHelper up to date at start and roughly every 500 ms. The
 * volatile stop flag is checked before running, after the response arrives and before each buffer.
 * A zip saved to the default directory is unzipped afterwards, with a broadcast before and after.
 */
package com.alritro.meap.core.net.http.bigio.download;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alritro.meap.core.common.NSMeapAntZip;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 断点续传下载线程：HTTP GET 下载到本地，进度、状态记入 breakdownload.db，并回调 NSMeapOnStateChangeListener
 */
public class NSMeapDownLoadThread extends DataTransferThread {

	/**
	 * Downloads are read in 64 KiB chunks.
	 */
	private static final int BUFFER_LENGTH = 1024 * 64;
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/** 两次进度回调、数据库更新之间的最小间隔（毫秒） */
	private static final int UPDATE_INTERVAL = 500;

	/** 下载记录数据库目录，为空时使用默认数据库目录 */
	private String databasePath;
	/** 按文件token下载时的token */
	private String fileToken;
	/** 未指定保存位置时下载到默认下载目录，zip文件解压到默认解压目录 */
	private boolean unZipToDefault = false;
	private String unZipPath;

	/**
	 * Volatile because stopDownLoad is called from another thread while run polls the flag.
	 */
	private volatile boolean isStop = false;

	/**
	 * @param context        上下文
	 * @param url            下载地址
	 * @param targetFilePath 保存的文件路径或目录（目录时文件名取自响应头或地址）
	 * @param listener       状态回调
	 * @param isResume       是否断点续传
	 * @param databasePath   下载记录数据库目录
	 */
	public NSMeapDownLoadThread(Context context, String url, String targetFilePath,
			NSMeapOnStateChangeListener listener, boolean isResume, String databasePath) {
		this.mContext = context;
		this.url = url;
		this.targetFilePath = targetFilePath;
		this.callback = listener;
		this.isResume = isResume;
		this.databasePath = databasePath;
		this.isDownload = true;
	}

	/**
	 * 下载到默认下载目录，zip文件下载完成后解压到默认解压目录下同名目录
	 */
	public NSMeapDownLoadThread(Context context, String url, NSMeapOnStateChangeListener listener,
			boolean isResume, String databasePath) {
		// The trailing separator makes resolveTargetFile treat the default path as a directory.
		this(context, url, FilePathUtil.getDefaultDownLoadPath(context) + File.separator, listener, isResume,
				databasePath);
		this.unZipToDefault = true;
	}

	/**
	 * 按文件token从文件服务器下载
	 * 
	 * @param fileToken      文件token
	 * @param serverUrl      文件服务器地址
	 * @param targetFilePath 保存的文件路径或目录
	 */
	public NSMeapDownLoadThread(Context context, String fileToken, String serverUrl, String targetFilePath,
			NSMeapOnStateChangeListener listener, boolean isResume, String databasePath) {
		this(context, buildTokenUrl(serverUrl, fileToken), targetFilePath, listener, isResume, databasePath);
		this.fileToken = fileToken;
	}

	static String buildTokenUrl(String serverUrl, String fileToken) {
		StringBuilder sb = new StringBuilder(serverUrl == null ? "" : serverUrl);
		sb.append(sb.indexOf("?") >= 0 ? "&" : "?");
		sb.append("handler=download&token=").append(fileToken);
		return sb.toString();
	}

	/**
	 * 停止（暂停）下载，由下载线程回调停止
	 */
	public void stopDownLoad() {
		isStop = true;
	}

	public boolean isStop() {
		return isStop;
	}

	/**
	 * 每次操作按本线程的数据库路径取得帮助类
	 */
	private NSMeapDownloadHelper getHelper() {
		return NSMeapDownloadHelper.getInstance(mContext, databasePath);
	}

	@Override
	public void run() {
		// A stop requested before start marks the record stopped without opening a connection.
		if (isStop) {
			getHelper().updataDownloadStateByUrl(UPDATE_STOP, url);
			onStateUpdate(UPDATE_STOP, fileToken);
			return;
		}
		int state;
		try {
			state = download();
		} catch (Exception e) {
			e.printStackTrace();
			// A specific error already set by download is kept. Otherwise the exception message is
			// used.
			error = TextUtils.isEmpty(error) ? "下载失败:" + e.getMessage() : error;
			state = UPDATE_FAILURE;
		}
		// The record is updated even after a failure, so a later resume sees how far the download
		// got.
		NSMeapDownloadBean bean = getHelper().getDownLoadBeanByUrl(url);
		if (bean != null) {
			bean.setAllSize(total);
			bean.setProgress(progress);
			bean.setState(state);
			bean.setTime(System.currentTimeMillis());
			getHelper().updataDownloadBean(bean);
		}
		if (state == UPDATE_FAILURE) {
			NSMeapLogger.w("FAILURE === " + url + ", error = " + error);
		}
		onStateUpdate(state, fileToken);
	}

	/**
	 * @return 结束时的状态：UPDATE_SUCCESS、UPDATE_STOP 或 UPDATE_FAILURE
	 */
	private int download() throws Exception {
		NSMeapDownloadBean record = getHelper().getDownLoadBeanByUrl(url);

		// 断点续传：已有记录且本地文件未下载完整时从已下载的长度继续
		File targetFile = null;
		breakPoint = 0;
		// Resume needs a non-empty saved file shorter than the recorded size. For example, record
		// 1000 with file 400 gives breakPoint 400. A file of 1000 counts as complete and is
		// downloaded afresh. A recorded size of 0 or less resumes any non-empty file.
		if (isResume && record != null && !TextUtils.isEmpty(record.getSavePath())) {
			File saved = new File(record.getSavePath());
			if (saved.isFile() && saved.length() > 0
					&& (record.getAllSize() <= 0 || saved.length() < record.getAllSize())) {
				targetFile = saved;
				breakPoint = (int) saved.length();
				total = record.getAllSize();
			}
		}
		progress = breakPoint;

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// Asking for identity encoding stops transparent gzip, so the content length and byte
			// offsets match the bytes written to the file.
			conn.setRequestProperty("Accept-Encoding", "identity");
			if (breakPoint > 0) {
				conn.setRequestProperty("Range", "bytes=" + breakPoint + "-");
			}
			int code = conn.getResponseCode();
			// 206 with a break point appends. 200 means the whole file was sent, so breakPoint is
			// reset and the file overwritten. Any other code fails.
			if (code == HttpURLConnection.HTTP_PARTIAL && breakPoint > 0) {
				// 服务器接受续传，追加写入
			} else if (code == HttpURLConnection.HTTP_OK) {
				breakPoint = 0;
			} else {
				error = "服务器连接失败:" + code;
				return UPDATE_FAILURE;
			}
			if (isStop) {
				return UPDATE_STOP;
			}

			long length = conn.getContentLength();
			// For a 206 the content length is the remaining bytes, so 400 already held plus 600
			// gives total 1000. A length of -1 means unknown and gives 0.
			total = length >= 0 ? (int) (breakPoint + length) : 0;
			progress = breakPoint;

			if (targetFile == null) {
				targetFile = resolveTargetFile(conn);
			}
			File parent = targetFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			targetFilePath = targetFile.getAbsolutePath();
			fileName = targetFile.getName();
			// Example: app.zip is unzipped into the default unzip directory under app/.
			if (unZipToDefault && fileName.toLowerCase().endsWith(".zip")) {
				unZipPath = FilePathUtil.getDefaultUnzipPath(mContext) + File.separator
						+ fileName.substring(0, fileName.length() - 4) + File.separator;
			}

			// 新下载替换旧记录（保存路径可能变化），续传只更新状态
			if (breakPoint > 0 && record != null) {
				record.setAllSize(total);
				record.setProgress(progress);
				record.setState(UPDATE_START);
				record.setTime(System.currentTimeMillis());
				getHelper().updataDownloadBean(record);
			} else {
				getHelper().deleteDownLoadBeanByUrl(url);
				getHelper().insertDownLoadInfo(NSMeapDownLoadUtil.getDownloadBean(url, total, progress, UPDATE_START,
						targetFilePath, unZipPath));
			}
			onStateUpdate(UPDATE_START, fileToken);

			in = conn.getInputStream();
			// The file is opened in append mode only when resuming, and truncated otherwise.
			out = new FileOutputStream(targetFile, breakPoint > 0);
			byte[] buffer = new byte[BUFFER_LENGTH];
			long lastTime = SystemClock.elapsedRealtime();
			int lastProgress = progress;
			int read;
			while (!isStop && (read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				progress += read;
				long now = SystemClock.elapsedRealtime();
				if (now - lastTime >= UPDATE_INTERVAL) {
					// Bytes per second over the interval. For example, 32768 bytes in 500 ms gives
					// 65536.
					rate = (int) ((progress - lastProgress) * 1000L / (now - lastTime));
					lastTime = now;
					lastProgress = progress;
					getHelper().updataDownloadBean(NSMeapDownLoadUtil.getDownloadBean(url, total, progress,
							UPDATE_LOADING, targetFilePath, unZipPath));
					onStateUpdate(UPDATE_LOADING, fileToken);
				}
			}
			out.flush();
			if (isStop) {
				return UPDATE_STOP;
			}
			// An unknown or exceeded size becomes the bytes actually received. A stream that ends
			// short, such as 800 of 1000, is a failure.
			if (total <= 0 || progress > total) {
				total = progress;
			}
			if (progress < total) {
				error = "下载未完成";
				return UPDATE_FAILURE;
			}
			onStateUpdate(UPDATE_LOADING, fileToken);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			conn.disconnect();
		}

		// Unzipping runs after the streams are closed. An unzip failure does not change the
		// returned success and is reported only in the second broadcast.
		if (unZipPath != null) {
			NSMeapDownLoadUtil.sendZipBroadcast(mContext, false, false, url);
			boolean unzipped = true;
			try {
				new NSMeapAntZip().unZip(new File(targetFilePath), unZipPath);
			} catch (Exception e) {
				e.printStackTrace();
				unzipped = false;
			}
			NSMeapDownLoadUtil.sendZipBroadcast(mContext, true, unzipped, url);
		}
		return UPDATE_SUCCESS;
	}

	/**
	 * 目标为目录（已存在的目录、以分隔符结尾或尚不存在，如按应用标识命名的目录）时，文件名依次取自 Content-Disposition、下载地址的 token 参数、地址末段
	 */
	private File resolveTargetFile(HttpURLConnection conn) throws Exception {
		String target = TextUtils.isEmpty(targetFilePath) ? FilePathUtil.getDefaultDownLoadPath(mContext)
				+ File.separator : targetFilePath;
		File file = new File(target);
		// A target counts as a directory if it is one, ends with a separator, or does not exist
		// yet. A missing plain path like /x/a.bin therefore becomes a directory named a.bin.
		boolean isDir = file.isDirectory() || target.endsWith("/") || target.endsWith(File.separator)
				|| !file.exists();
		if (!isDir) {
			return file;
		}
		String name = NSMeapDownLoadUtil.getFileNameFromHeader(conn.getHeaderField("Content-Disposition"));
		if (!TextUtils.isEmpty(name)) {
			name = URLDecoder.decode(name.trim(), "UTF-8");
		} else if (!TextUtils.isEmpty(fileToken)) {
			name = fileToken;
		} else {
			URL u = conn.getURL();
			String query = u.getQuery();
			if (query != null) {
				// If several token parameters appear, the last one wins.
				for (String param : query.split("&")) {
					if (param.startsWith("token=") && param.length() > 6) {
						name = param.substring(6);
					}
				}
			}
			if (TextUtils.isEmpty(name)) {
				String path = u.getPath();
				name = path.substring(path.lastIndexOf('/') + 1);
			}
			if (TextUtils.isEmpty(name)) {
				name = "download_" + System.currentTimeMillis();
			}
		}
		// 去掉文件名中的路径部分
		name = new File(name).getName();
		file.mkdirs();
		return new File(file, name);
	}
}
