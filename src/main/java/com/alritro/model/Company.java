/*
 * Holds four company strings with plain getters and setters and no logic, and can be passed
 * through Java serialization.
 */
package com.alritro.model;

import java.io.Serializable;

/**
 * 公司(登录返回的用户所属机构)信息
 */
public class Company implements Serializable {

	/**
	 * Java serialization compares this on reading, so changing it makes previously serialized
	 * objects unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 公司编码(agencyCode) */
	private String companyAlias;
	/** 公司id(agencyId) */
	private String companyId;
	/** 公司名称(agencyName) */
	private String companyName;
	/** 公司电话(agencyPhone) */
	private String companyPhone;

	public String getCompanyAlias() {
		return companyAlias;
	}

	public void setCompanyAlias(String companyAlias) {
		this.companyAlias = companyAlias;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}
}
