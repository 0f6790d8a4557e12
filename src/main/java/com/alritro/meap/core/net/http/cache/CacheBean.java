/*
 * Holds one cached gateway response as a plain record: its key, the response text, its format, the
 * write time and its lifetime. The two times use different units, milliseconds for nowTime and
 * seconds for expiredTime, so a record written at 1,000,000 ms with expiredTime 60 ends at
 * 1,000,000 + 60 × 1000 = 1,060,000 ms.
 */
package com.alritro.meap.core.net.http.cache;

/**
 * 网关响应缓存记录（库 cache.db 表 CacheBean）：键为请求报文的 MD5
 */
public class CacheBean {
	/** 缓存库文件名 */
	public static final String DB_NAME = "cache.db";

	private String id;
	/** 响应报文 */
	private String response;
	/** 报文格式 json/xml */
	private String form;
	/** 写入时间（毫秒） */
	private long nowTime;
	/** 有效时长（秒） */
	private int expiredTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public long getNowTime() {
		return nowTime;
	}

	public void setNowTime(long nowTime) {
		this.nowTime = nowTime;
	}

	public int getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(int expiredTime) {
		this.expiredTime = expiredTime;
	}
}
