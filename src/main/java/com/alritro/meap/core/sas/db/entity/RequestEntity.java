/*
 * Stores one statistics request waiting to be uploaded, with an int id key, its target URL, JSON
 * data, a tag and the time it was saved.
 */
package com.alritro.meap.core.sas.db.entity;

import com.alritro.meap.core.util.db.annotation.NSMeapId;

/**
 * 待上报的统计请求：类型(tag)、数据(JSON)与保存时间
 */
public class RequestEntity {

	/**
	 * int id marked by NSMeapId.
	 */
	@NSMeapId
	private int id;
	private String url;
	private String data;
	private String tag;
	/**
	 * Time the request was saved, read with getTimestamp.
	 */
	private long timestamp;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
