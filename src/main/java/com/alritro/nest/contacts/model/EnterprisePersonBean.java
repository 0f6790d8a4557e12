/*
 * Holds one enterprise contact entry: a User, the department name shown with it, and an underCount
 * number, each set and read through plain accessors with no checks.
 */
package com.alritro.nest.contacts.model;

import com.alritro.model.User;

/**
 * 企业用户实体类
 * 
 * EnterprisePersonBean
 * 
 */
public class EnterprisePersonBean {

	private User concreteUser;
	private String departmentName;
	/**
	 * 0 until set.
	 */
	private int underCount;

	public User getUser() {
		return concreteUser;
	}

	public void setUser(User user) {
		this.concreteUser = user;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public int getUnderCount() {
		return underCount;
	}

	public void setUnderCount(int underCount) {
		this.underCount = underCount;
	}

}
