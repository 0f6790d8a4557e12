/*
 * Holds one upload task as plain serializable fields with accessors. fileID identifies the record
 * in upload.db. NSMeapUploadThread creates it with the no-argument constructor and setters, reuses
 * it to resume, and stores the server's token after success.
 */
package com.alritro.meap.core.net.http.bigio.upload;

import java.io.Serializable;

/**
 * 上传记录实体，对应 upload.db 的 UploadInfo 表一行（以 fileID 为主键）
 */
public class NSMeapUploadBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized records readable while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** 文件名 */
	private String fileName;
	/** 本地文件路径 */
	private String filePath;
	/** 上传任务ID */
	private String fileID;
	/** 上传完成后服务器返回的文件token */
	private String token;
	/** 上传服务器地址 */
	private String serverHost;
	/** 文件大小 */
	private int fileSize;
	/** 已上传大小 */
	private int progress;
	/** 上传状态 */
	private int state;
	/** 上传速度 */
	private int rate;
	/** 文件版本 */
	private String rev;
	/** 记录时间（毫秒） */
	private long time;
	/** 上传到的目录ID */
	private String filerId;
	/** 加入列表后是否立即开始上传 */
	private boolean immediateStart;
	/** 编辑列表中是否选中 */
	private boolean edit;

	/**
	 * NSMeapUploadThread builds new records with this constructor and fills every field it needs
	 * through setters.
	 */
	public NSMeapUploadBean() {
	}

	public NSMeapUploadBean(String fileName, String filePath, String fileID, String token, long fileSize,
			int state, String rev, long time, String filerId) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileID = fileID;
		this.token = token;
		// The cast keeps only the low 32 bits, so a length above 2,147,483,647 is stored as a
		// different, possibly negative, value. serverHost, progress and rate are not set by this
		// constructor.
		this.fileSize = (int) fileSize;
		this.state = state;
		this.rev = rev;
		this.time = time;
		this.filerId = filerId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	/**
	 * Filled from the server reply by NSMeapUploadThread once an upload succeeds. It stays null
	 * otherwise.
	 */
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	/**
	 * A resume happens only if this still equals the current file length.
	 */
	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Used as the resume offset when it is strictly between 0 and fileSize.
	 */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getRev() {
		return rev;
	}

	public void setRev(String rev) {
		this.rev = rev;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getFilerId() {
		return filerId;
	}

	public void setFilerId(String filerId) {
		this.filerId = filerId;
	}

	public boolean isImmediateStart() {
		return immediateStart;
	}

	public void setImmediateStart(boolean immediateStart) {
		this.immediateStart = immediateStart;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
