/*
 * Maps one department to a row of the DEPARTMENT table through xUtils annotations, keyed by
 * deptNID. level and checked are marked Transient, so they are not columns and come back as 0 and
 * false after loading. Equality and hashing use only deptNID, so two objects read at different
 * times compare equal, and contains or a HashSet find a department by id regardless of its other
 * fields.
 */
package com.alritro.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 部门数据模型
 */
@Table(name = "DEPARTMENT")
public class Department implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	/** 部门id(agencyId) */
	@Id(column = "deptNID")
	private String deptNID;
	/** 部门名称 */
	private String name;
	/** 排序 */
	private int position;
	/** 上级部门id, 根部门为 "-1" 或空 */
	private String pareNID;
	/** 部门简介 */
	private String reserve;
	/** 部门负责人 */
	private String manager;
	/** 负责人职务 */
	private String job;
	/** 部门logo */
	private String minHeadURL;
	/** 部门人数 */
	private int count;
	/** 部门成员上次同步时间 */
	private String time;
	/** 在树中的层级, 仅用于显示 */
	@Transient
	private int level;
	/** 选择部门时是否选中, 仅用于显示 */
	@Transient
	private boolean checked;

	/**
	 * Display-only state; it is not saved and must be set again after each load.
	 */
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/** 同一部门(部门id相同): 选择部门时, 重新读取的部门与已选的比较 */
	@Override
	public boolean equals(Object o) {
		// Two departments that both have a null id are also equal.
		if (this == o) {
			return true;
		}
		if (!(o instanceof Department)) {
			return false;
		}
		// For example, two objects with id "12" are equal even if their names differ.
		String id = ((Department) o).deptNID;
		return deptNID == null ? id == null : deptNID.equals(id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null id hashes to 0.
		return deptNID == null ? 0 : deptNID.hashCode();
	}

	public String getDeptNID() {
		return deptNID;
	}

	public void setDeptNID(String deptNID) {
		this.deptNID = deptNID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * An int, so a department read without a sort value orders as 0.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getPareNID() {
		return pareNID;
	}

	public void setPareNID(String pareNID) {
		this.pareNID = pareNID;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getMinHeadURL() {
		return minHeadURL;
	}

	public void setMinHeadURL(String minHeadURL) {
		this.minHeadURL = minHeadURL;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Not stored; it is set by the code that builds the tree.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
