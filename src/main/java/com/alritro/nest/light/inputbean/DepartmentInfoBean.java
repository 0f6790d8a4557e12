/*
 * Serializable request holder for one team ID string, returned exactly as it was stored.
 */
package com.alritro.nest.light.inputbean;

import java.io.Serializable;

/**
 * 请求部门信息
 */
public class DepartmentInfoBean implements Serializable {

	/**
	 * 团队ID
	 */
	private String teamID;

	public String getTeamID() {
		return teamID;
	}

	public void setTeamID(String teamID) {
		this.teamID = teamID;
	}
}
