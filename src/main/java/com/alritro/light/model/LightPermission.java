/*
 * Holds one permission entry: its name, a description and an expressions string, each with a
 * getter and setter.
 */
package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class LightPermission implements Serializable {
	/**
	 * The permission name is the xUtils primary key, so equal names share one row.
	 */
	@Id
    public String permission;
	public String des;
	public String expressions;
	public void setPermission(String permission) {
		this.permission = permission;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public void setExpressions(String expressions) {
		this.expressions = expressions;
	}
	public String getPermission() {
		return permission;
	}
	public String getDes() {
		return des;
	}
	public String getExpressions() {
		return expressions;
	}
	
}
