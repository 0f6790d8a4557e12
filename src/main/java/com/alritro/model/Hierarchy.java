/*
 * Database row mapped by xUtils annotations to table HIERARCHY, holding one JSON string per user
 * id.
 */
package com.alritro.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

@Table(name = "HIERARCHY")
public class Hierarchy implements Serializable{

	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * userNID is the primary key column, so the table holds one row per user.
	 */
	@Id(column = "userNID")
	private String userNID;

	@Column(column = "json")
	private String json;

	public String getUserNID() {
		return userNID;
	}

	public void setUserNID(String userNID) {
		this.userNID = userNID;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
