/*
 * Extra profile fields for a user, kept apart from User and keyed by the same userNID through
 * xUtils annotations; every value is a plain string.
 */
package com.alritro.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 用户扩展属性数据模型
 * 
 * 
 */
public class UserExpand implements Serializable {

	/**
	 * Primary key column userNID, so each user has at most one row of extra fields.
	 */
	@Id(column = "userNID")
	private String userNID;
	@Column(column = "nativePlace")
	private String nativePlace;
	@Column(column = "degree")
	private String degree;
	@Column(column = "school")
	private String school;
	/**
	 * entryTime is kept as text, so nothing here checks its date format.
	 */
	@Column(column = "entryTime")
	private String entryTime;
	@Column(column = "favourite")
	private String favourite;

	public String getUserNID() {
		return userNID;
	}

	public void setUserNID(String userNID) {
		this.userNID = userNID;
	}

	public String getNativePlace() {
		return nativePlace;
	}

	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getEntryTime() {
		return entryTime;
	}

	public void setEntryTime(String entryTime) {
		this.entryTime = entryTime;
	}

	public String getFavourite() {
		return favourite;
	}

	public void setFavourite(String favourite) {
		this.favourite = favourite;
	}
	
}
