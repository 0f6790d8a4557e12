/*
 * Uploads one local file as a single POST, resuming from a byte offset kept in upload.db. upload
 * finds or creates the record, hashes the whole file with MD5 and calls send. If a resumed send
 * fails, it retries once from offset 0. send streams the bytes and hands the reply to handleReply,
 * which extracts the file token. run then stores the final state, progress and token and reports
 * them through onStateUpdate.
 */
package com.alritro.meap.core.net.http.bigio.upload;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.support.json.JacksonDataBeanParser;
import com.alritro.meap.core.net.http.bigio.DataTransferThread;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

/**
 * 断点续传上传线程：POST {服务器}?handler=upload&name&size&algorithm=md5&signature&fileId&offset，
 * 请求体为文件从 offset 开始的内容，服务器返回 DataBean（b.fileToken），进度、状态记入 upload.db
 */
public class NSMeapUploadThread extends DataTransferThread {

	/**
	 * Uploads are sent in 4 KiB chunks. md5 reads sixteen times this, 64 KiB, per read.
	 */
	private static final int BUFFER_LENGTH = 1024 * 4;
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;
	/** 两次进度回调、数据库更新之间的最小间隔（毫秒） */
	private static final int UPDATE_INTERVAL = 500;

	/** 上传服务器地址 */
	private String serverUrl;
	/** 上传记录数据库目录，为空时使用默认数据库目录 */
	private String databasePath;
	private String fileID;
	private String rev;
	private String resultToken;

	private volatile boolean isStop = false;

	/**
	 * @param context  上下文
	 * @param filePath 上传的文件
	 * @param ip       上传服务器地址
	 * @param listener 状态回调
	 */
	public NSMeapUploadThread(Context context, String filePath, String ip, NSMeapOnStateChangeListener listener) {
		// fileName, fileID and rev are left null, and the default database directory is used.
		this(context, filePath, null, null, ip, null, listener, null);
	}

	public NSMeapUploadThread(Context context, String filePath, String ip, NSMeapOnStateChangeListener listener,
			String databasePath) {
		this(context, filePath, null, null, ip, null, listener, databasePath);
	}

	/**
	 * @param fileName     上传后的文件名，为空时取本地文件名
	 * @param fileID       上传任务ID，为空时沿用该文件未完成的记录或新建
	 * @param ip           上传服务器地址
	 * @param rev          文件版本
	 * @param databasePath 上传记录数据库目录
	 */
	public NSMeapUploadThread(Context context, String filePath, String fileName, String fileID, String ip,
			String rev, NSMeapOnStateChangeListener listener, String databasePath) {
		this.mContext = context;
		this.targetFilePath = filePath;
		// url and serverUrl both hold the server address. url is the field the shared base class
		// sees.
		this.url = ip;
		this.serverUrl = ip;
		this.fileName = fileName;
		this.fileID = fileID;
		this.rev = rev;
		this.callback = listener;
		this.databasePath = databasePath;
		this.isDownload = false;
		// Uploads always try to resume. Whether an offset is used depends on the stored record.
		this.isResume = true;
	}

	/**
	 * 停止（暂停）上传，由上传线程回调停止
	 */
	public void stopUpload() {
		isStop = true;
	}

	public boolean isStop() {
		return isStop;
	}

	/**
	 * 帮助类的查询都经由最近一次 getInstance 的实例，故每次操作前重新获取
	 */
	NSMeapUploadHelper getHelper() {
		// An empty path uses the default database. Otherwise the directory is created before the
		// helper opens a database in it.
		if (TextUtils.isEmpty(databasePath)) {
			return NSMeapUploadHelper.getInstance(mContext);
		}
		File dir = new File(databasePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return NSMeapUploadHelper.getInstance(mContext, databasePath);
	}

	@Override
	public void run() {
		if (isStop) {
			// A stop requested before start updates the record only if a task ID was given.
			if (fileID != null) {
				NSMeapUploadBean bean = getHelper().getUploadBeanByFileID(fileID);
				if (bean != null) {
					getHelper().updata(bean, UPDATE_STOP);
				}
			}
			onStateUpdate(UPDATE_STOP, null);
			return;
		}
		int state;
		try {
			state = upload();
		} catch (Exception e) {
			e.printStackTrace();
			error = TextUtils.isEmpty(error) ? "上传失败:" + e.getMessage() : error;
			state = UPDATE_FAILURE;
		}
		// fileID is still null when upload failed before one was chosen, for example a missing
		// file, so no record is updated.
		if (fileID != null) {
			NSMeapUploadBean bean = getHelper().getUploadBeanByFileID(fileID);
			if (bean != null) {
				bean.setState(state);
				bean.setProgress(progress);
				bean.setRate(0);
				// resultToken stays null unless handleReply accepted a token.
				bean.setToken(resultToken);
				bean.setTime(System.currentTimeMillis());
				getHelper().updataUploadBean(bean);
			}
		}
		if (state == UPDATE_FAILURE) {
			NSMeapLogger.w("FAILURE === " + targetFilePath + ", error = " + error);
		}
		onStateUpdate(state, resultToken);
	}

	/**
	 * @return 结束时的状态：UPDATE_SUCCESS、UPDATE_STOP 或 UPDATE_FAILURE
	 */
	private int upload() throws Exception {
		File file = new File(targetFilePath);
		// Both checks fail before any record is written.
		if (!file.isFile()) {
			error = "文件不存在";
			return UPDATE_FAILURE;
		}
		if (TextUtils.isEmpty(serverUrl)) {
			error = "上传地址为空";
			return UPDATE_FAILURE;
		}
		if (TextUtils.isEmpty(fileName)) {
			fileName = file.getName();
		}
		total = (int) file.length();

		// 找到该文件未完成的上传记录以便续传，否则新建记录
		NSMeapUploadBean record = null;
		if (fileID != null) {
			record = getHelper().getUploadBeanByFileID(fileID);
		} else {
			// Without a task ID, the first unfinished record for the same path is reused and its
			// ID adopted.
			List<NSMeapUploadBean> all = getHelper().getAllUploadBean();
			for (NSMeapUploadBean bean : all) {
				if (targetFilePath.equals(bean.getFilePath()) && bean.getState() != UPDATE_SUCCESS) {
					record = bean;
					fileID = bean.getFileID();
					break;
				}
			}
		}
		breakPoint = 0;
		// Example: fileSize 5000 with progress 2000, and the file still 5000 bytes, resumes at
		// 2000. If the file is now 6000 bytes, the upload starts from 0 but keeps the same record.
		if (record != null && record.getFileSize() == total && record.getProgress() > 0
				&& record.getProgress() < total) {
			breakPoint = record.getProgress();
		}
		progress = breakPoint;
		if (fileID == null) {
			fileID = UUID.randomUUID().toString();
		}
		if (record == null) {
			NSMeapUploadBean bean = new NSMeapUploadBean();
			bean.setFileID(fileID);
			bean.setFileName(fileName);
			bean.setFilePath(targetFilePath);
			bean.setServerHost(serverUrl);
			bean.setFileSize(total);
			bean.setProgress(progress);
			bean.setState(UPDATE_START);
			bean.setRev(rev);
			bean.setTime(System.currentTimeMillis());
			getHelper().insert(bean);
		} else {
			// An existing record is reset to started, with the current offset and a rate of 0.
			getHelper().updata(record, UPDATE_START, progress, 0);
		}
		onStateUpdate(UPDATE_START, null);

		// The hash always covers the whole file, even when resuming, so the signature names the
		// complete content.
		String md5 = md5(file);
		if (isStop) {
			return UPDATE_STOP;
		}
		int state = send(file, md5);
		// A failed resumed send is retried once from offset 0 with the error cleared. A failure
		// from offset 0 or after a stop is returned as is.
		if (state == UPDATE_FAILURE && breakPoint > 0 && !isStop) {
			// 服务器不接受续传位置时从头重传一次
			NSMeapLogger.w("续传失败，从头上传 :: " + error);
			breakPoint = 0;
			progress = 0;
			error = "";
			state = send(file, md5);
		}
		return state;
	}

	private int send(File file, String md5) throws Exception {
		StringBuilder sb = new StringBuilder(serverUrl);
		sb.append(serverUrl.indexOf('?') >= 0 ? "&" : "?");
		sb.append("handler=upload");
		sb.append("&name=").append(URLEncoder.encode(fileName, "UTF-8"));
		sb.append("&size=").append(total);
		sb.append("&algorithm=md5");
		sb.append("&signature=").append(md5);
		sb.append("&fileId=").append(URLEncoder.encode(fileID, "UTF-8"));
		sb.append("&offset=").append(breakPoint);

		// The record is read once per send, and each progress update writes through this object.
		NSMeapUploadBean record = getHelper().getUploadBeanByFileID(fileID);
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		RandomAccessFile raf = null;
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// The declared body length is the remaining bytes, for example 5000 - 2000 = 3000. The
			// loop below must write exactly that many, and the body is streamed rather than
			// buffered.
			conn.setFixedLengthStreamingMode(total - breakPoint);

			OutputStream out = conn.getOutputStream();
			raf = new RandomAccessFile(file, "r");
			if (breakPoint > 0) {
				raf.seek(breakPoint);
			}
			progress = breakPoint;
			byte[] buffer = new byte[BUFFER_LENGTH];
			long lastTime = SystemClock.elapsedRealtime();
			int lastProgress = progress;
			int read;
			while (!isStop && (read = raf.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				progress += read;
				long now = SystemClock.elapsedRealtime();
				if (now - lastTime >= UPDATE_INTERVAL) {
					rate = (int) ((progress - lastProgress) * 1000L / (now - lastTime));
					lastTime = now;
					lastProgress = progress;
					if (record != null) {
						getHelper().updata(record, UPDATE_LOADING, progress, rate);
					}
					onStateUpdate(UPDATE_LOADING, null);
				}
			}
			// On stop it returns before closing the output. The finally block still closes the
			// file and disconnects.
			if (isStop) {
				return UPDATE_STOP;
			}
			out.flush();
			out.close();
			onStateUpdate(UPDATE_LOADING, null);

			int code = conn.getResponseCode();
			// For 400 and above the error stream is read, so the server's message is logged. A
			// null stream reads as empty.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String reply = readText(in);
			NSMeapLogger.i("服务器返回的响应信息：" + reply);
			// Any status other than 200, including other 2xx codes, counts as failure.
			if (code != HttpURLConnection.HTTP_OK) {
				error = "服务器连接失败:" + code;
				return UPDATE_FAILURE;
			}
			return handleReply(reply);
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			conn.disconnect();
		}
	}

	/**
	 * 解析服务器返回：DataBean 格式时取返回体的 fileToken（或 token），否则整段文本即为 token
	 */
	private int handleReply(String reply) {
		String text = reply == null ? "" : reply.trim();
		// A reply starting with "{" is parsed as a DataBean response. Any other reply is taken
		// whole, trimmed, as the token.
		if (text.startsWith("{")) {
			DataBean root = new JacksonDataBeanParser().parse(text);
			NSMeapHttpResponse response = NSMeapHttpResponse.build(root);
			// Success needs a head code of 0 and a response bean. Otherwise the error bean's
			// message becomes the error text, or a generic message if it has none.
			if (response.getHead().getCode() == null || response.getHead().getCode().getValue() != 0
					|| response.getBody().getResponseBean() == null) {
				DataBean errorBean = response.getBody().getErrorBean();
				Object message = errorBean == null ? null : errorBean.getEndpointValue("message");
				error = message != null ? message.toString() : "上传失败";
				return UPDATE_FAILURE;
			}
			DataBean body = response.getBody().getResponseBean();
			Object token = body.getEndpointValue("fileToken");
			if (token == null) {
				token = body.getEndpointValue("token");
			}
			resultToken = token == null ? null : token.toString();
		} else {
			resultToken = text;
		}
		// An empty token, such as an empty 200 body, counts as failure.
		if (TextUtils.isEmpty(resultToken)) {
			error = "服务器未返回文件token";
			return UPDATE_FAILURE;
		}
		return UPDATE_SUCCESS;
	}

	private static String readText(InputStream in) throws Exception {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_LENGTH];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			// The collected bytes are decoded as UTF-8, and the finally block closes the stream
			// either way.
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static String md5(File file) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[BUFFER_LENGTH * 16];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// Each byte becomes two lowercase hex digits, so the digest is 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
