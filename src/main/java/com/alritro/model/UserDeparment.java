/*
 * Maps one user-to-department link to a row of the USER_DEPARTMENT table through xUtils
 * annotations, so a user with several departments has several rows. The key column id is a plain
 * stored string; this class never derives it from userId and deptId, so whoever creates a row must
 * set it. All other fields are plain accessors with no logic.
 */
package com.alritro.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 用户与部门的关系(一个用户可属于多个部门)
 */
@Table(name = "USER_DEPARTMENT")
public class UserDeparment implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	/** 主键: userId + deptId */
	@Id(column = "id")
	private String id;
	/**
	 * Changing userId or deptId does not update id, which stays as last set.
	 */
	private String userId;
	private String deptId;
	private String deptName;
	private String agencyCode;
	/** 职务 */
	private String positionName;
	private String leaderMobile;
	private String leaderName;
	/** 是否部门领导 */
	private boolean isAgencyLeader;
	/** 是否部门负责人 */
	private boolean isAgencyHead;
	/** 在部门内的排序 */
	private int position;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getAgencyCode() {
		return agencyCode;
	}

	public void setAgencyCode(String agencyCode) {
		this.agencyCode = agencyCode;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getLeaderMobile() {
		return leaderMobile;
	}

	public void setLeaderMobile(String leaderMobile) {
		this.leaderMobile = leaderMobile;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}

	/**
	 * False until set, for example on a row built without leader data.
	 */
	public boolean isAgencyLeader() {
		return isAgencyLeader;
	}

	public void setIsAgencyLeader(boolean isAgencyLeader) {
		this.isAgencyLeader = isAgencyLeader;
	}

	public boolean isAgencyHead() {
		return isAgencyHead;
	}

	public void setIsAgencyHead(boolean isAgencyHead) {
		this.isAgencyHead = isAgencyHead;
	}

	/**
	 * An int, so an unset order is 0.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
