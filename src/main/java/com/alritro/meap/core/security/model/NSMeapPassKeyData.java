/*
 * Holds the encryption key data for one namespace: a random value, the derived key, when it was
 * set and how long it stays valid.
 */
package com.alritro.meap.core.security.model;

import com.alritro.meap.core.util.db.annotation.NSMeapId;

/**
 * 一个命名空间的加密密码：随机数、由密码派生的密钥、设置时间与有效时长(毫秒)
 */
public class NSMeapPassKeyData {

	@NSMeapId
	private String id;
	/**
	 * Namespace that owns this key; records for different namespaces are kept apart by this field.
	 */
	private String nameSpace;
	private String random;
	private String encrytKey;
	private long time;
	/**
	 * Length of validity in milliseconds; the key stays valid until time plus effectiveTime, e.g.
	 * time 5,000 with effectiveTime 60,000 lasts until 65,000, provided time is also in
	 * milliseconds.
	 */
	private long effectiveTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public String getEncrytKey() {
		return encrytKey;
	}

	public void setEncrytKey(String encrytKey) {
		this.encrytKey = encrytKey;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(long effectiveTime) {
		this.effectiveTime = effectiveTime;
	}
}
