/*
 * Holds one tenant's record as returned by the getTenant call. The record is a set of plain string
 * fields for identity, naming, contact, type and status, plus two Date fields for expiry and
 * creation, with one getter/setter pair per field that does no checking or conversion. Because it
 * implements Serializable, a filled instance can be passed whole, for example as a Bundle or
 * Intent extra, as long as every field type stays serializable.
 */
package com.alritro.nest.bind;

import java.io.Serializable;
import java.util.Date;

/**
 * 租户信息(getTenant 接口返回)
 */
public class TenantBean implements Serializable {

	/**
	 * Keep this value fixed across field changes only if older serialized copies must still load;
	 * a mismatched serial version makes deserialization throw InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/** 租户id */
	private String tenantId;
	/** 租户名称 */
	private String tenantName;
	/** 租户别名(二级域名) */
	private String tenantAlias;
	/** 联系人 */
	private String tenantContact;
	/** 联系电话 */
	private String tenantPhone;
	/** 邮箱 */
	private String tenantEmail;
	/** 地址 */
	private String tenantAddress;
	/** 租户标识 */
	private String tenantIdentity;
	/** 到期日期 */
	private Date tenantExpirationDate;
	/** 租户类型 */
	private String sysTenantType;
	/** 状态, "1" 为正常 */
	private String status;
	/** 创建时间 */
	private Date createTime;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getTenantAlias() {
		return tenantAlias;
	}

	public void setTenantAlias(String tenantAlias) {
		this.tenantAlias = tenantAlias;
	}

	public String getTenantContact() {
		return tenantContact;
	}

	public void setTenantContact(String tenantContact) {
		this.tenantContact = tenantContact;
	}

	public String getTenantPhone() {
		return tenantPhone;
	}

	public void setTenantPhone(String tenantPhone) {
		this.tenantPhone = tenantPhone;
	}

	public String getTenantEmail() {
		return tenantEmail;
	}

	public void setTenantEmail(String tenantEmail) {
		this.tenantEmail = tenantEmail;
	}

	public String getTenantAddress() {
		return tenantAddress;
	}

	public void setTenantAddress(String tenantAddress) {
		this.tenantAddress = tenantAddress;
	}

	public String getTenantIdentity() {
		return tenantIdentity;
	}

	public void setTenantIdentity(String tenantIdentity) {
		this.tenantIdentity = tenantIdentity;
	}

	/**
	 * The stored Date object itself is returned, not a copy, so a caller that mutates it changes
	 * this bean's expiry date too.
	 */
	public Date getTenantExpirationDate() {
		return tenantExpirationDate;
	}

	public void setTenantExpirationDate(Date tenantExpirationDate) {
		this.tenantExpirationDate = tenantExpirationDate;
	}

	public String getSysTenantType() {
		return sysTenantType;
	}

	public void setSysTenantType(String sysTenantType) {
		this.sysTenantType = sysTenantType;
	}

	/**
	 * Status is a free string and nothing here checks it; per its field comment "1" means normal,
	 * so test with "1".equals(getStatus()), which also handles a null status.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
