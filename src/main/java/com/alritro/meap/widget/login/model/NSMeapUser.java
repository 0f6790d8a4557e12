/*
 * Stores one saved user as plain fields with getters and setters and no logic. Any hashing or
 * salting is done by the code that fills it, and this class only keeps the results. The id field
 * carries the NSMeapId annotation, and position is 0 until set.
 */
package com.alritro.meap.widget.login.model;

import com.alritro.meap.core.util.db.annotation.NSMeapId;

/**
 * 离线登录保存的用户：加盐位置与随机串，三次MD5后的密码
 */
public class NSMeapUser {

	@NSMeapId
	private String id;
	private String name;
	private String password;
	private String random;
	private int position;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
