/*
 * Holds one stored encrypted item, which is either an encrypted string or a pair of original and
 * encrypted file names, picked by type.
 */
package com.alritro.meap.core.security.model;

import com.alritro.meap.core.util.db.annotation.NSMeapId;

/**
 * 一条加密数据：type 0 为字符串(content 为密文的Base64)，1 为文件(fileName 原文件，encyptfileName 密文文件)
 */
public class NSMeapEncryptData {

	@NSMeapId
	private String id;
	/**
	 * 0 means content is used; 1 means fileName and encyptfileName are used.
	 */
	private int type;
	/**
	 * Filled only for type 0 items.
	 */
	private String content;
	private String fileName;
	private String encyptfileName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getEncyptfileName() {
		return encyptfileName;
	}

	public void setEncyptfileName(String encyptfileName) {
		this.encyptfileName = encyptfileName;
	}
}
