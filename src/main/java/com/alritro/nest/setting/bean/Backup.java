/*
 * Holds one server-side backup record and works out from its JSON description which kinds of data
 * it contains. hasMessage and hasApplication rely on the two token getters. Those getters share
 * one private parser that re-reads describ on every call, so a later setDescrib changes their
 * answers.
 */
package com.alritro.nest.setting.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 服务端的一条备份记录; describ 为备份时上传的 fileInfo, 形如 {"messageToken":"…","applicationToken":"…"}
 */
public class Backup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/** 备份文件总大小(字节) */
	private long size;
	/** 备份时间(已格式化) */
	private String time;
	/** 备份内容说明(fileInfo) */
	private String describ;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDescrib() {
		return describ;
	}

	public void setDescrib(String describ) {
		this.describ = describ;
	}

	/** 是否包含消息数据 */
	public boolean hasMessage() {
		return getMessageToken() != null;
	}

	/** 是否包含应用数据 */
	public boolean hasApplication() {
		return getApplicationToken() != null;
	}

	public String getMessageToken() {
		return getToken("messageToken");
	}

	public String getApplicationToken() {
		return getToken("applicationToken");
	}

	/**
	 * Parses describ afresh on each call. A null describ, text that is not a JSON object, a
	 * missing key and an empty value all give null, so {"messageToken":""} makes hasMessage false.
	 */
	private String getToken(String key) {
		if (describ == null) {
			return null;
		}
		try {
			JSONObject info = new JSONObject(describ);
			String token = info.optString(key, null);
			return token == null || token.length() == 0 ? null : token;
		} catch (JSONException e) {
			return null;
		}
	}
}
