/*
 * Holds one download record as plain serializable fields with accessors and no validation.
 * NSMeapDownLoadThread and NSMeapDownloadService read and write it through NSMeapDownloadHelper by
 * url. Sizes and progress are int byte counts.
 */
package com.alritro.meap.core.net.http.bigio.download;

import java.io.Serializable;

/**
 * 下载记录实体，对应 breakdownload.db 的 DownloadInfo 表一行（状态取 DataTransferThread.UPDATE_* 值）
 */
public class NSMeapDownloadBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized records readable as long as the fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** 下载地址，记录的查询键 */
	private String url;
	/** 文件总大小 */
	private int allSize;
	/** 已下载大小 */
	private int progress;
	/** 下载状态 */
	private int state;
	/** 本地保存路径 */
	private String savePath;
	/** 解压路径 */
	private String unZipPath;
	/** 记录时间（毫秒） */
	private long time;
	/** 显示用文件名 */
	private String fileName;
	/** 下载速度 */
	private int rate;
	/** 编辑列表中是否选中 */
	private boolean edit;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * NSMeapDownLoadThread treats a value of zero or less as an unknown size and then resumes from
	 * any non-empty partial file.
	 */
	public int getAllSize() {
		return allSize;
	}

	public void setAllSize(int allSize) {
		this.allSize = allSize;
	}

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

	/**
	 * The resume check reads the partial file at this path and compares its length with allSize.
	 */
	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getUnZipPath() {
		return unZipPath;
	}

	public void setUnZipPath(String unZipPath) {
		this.unZipPath = unZipPath;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
