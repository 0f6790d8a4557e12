/*
 * Plain bean that the NSMeapTable annotation maps to the DynamicPermisson table, one instance per
 * role of a user. It keeps the role's raw JSON next to the element and operation codes and names
 * taken from it, plus two DataBean fields holding the element and operation objects. The accessors
 * only read and write fields. Nothing here keeps role consistent with the flattened fields, so
 * whoever fills the bean must set them together.
 */
package com.alritro.meap.core.dynamic.permissions;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.db.annotation.NSMeapTable;

/**
 * 动态权限数据：库中一行为用户的一个角色（role 为角色的json），元素、操作由角色json展开得到
 */
@NSMeapTable(name = "DynamicPermisson")
public class NSMeapPermissionData {

	/** 用户ID */
	private String userid;
	/** 角色名 */
	private String roleName;
	/** 用户类型 */
	private String userType;
	/** 角色json */
	private String role;
	/** 元素编码 */
	private String elementCode;
	/** 元素名称 */
	private String elementName;
	/** 元素对象（不入库） */
	private DataBean element;
	/** 操作编码 */
	private String operCode;
	/** 操作名称 */
	private String operName;
	/** 操作对象（不入库） */
	private DataBean oper;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getElementCode() {
		return elementCode;
	}

	public void setElementCode(String elementCode) {
		this.elementCode = elementCode;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	/**
	 * Per the field notes, element and oper are not persisted, so rows loaded from the table have
	 * them null until they are rebuilt from the role JSON.
	 */
	public DataBean getElement() {
		return element;
	}

	public void setElement(DataBean element) {
		this.element = element;
	}

	public String getOperCode() {
		return operCode;
	}

	public void setOperCode(String operCode) {
		this.operCode = operCode;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
	}

	public DataBean getOper() {
		return oper;
	}

	public void setOper(DataBean oper) {
		this.oper = oper;
	}

	@Override
	public String toString() {
		// Leaves out the element and oper DataBeans and prints role last, after the flat codes and
		// names.
		return "NSMeapPermissionData [userid=" + userid + ", roleName=" + roleName + ", userType=" + userType
				+ ", elementCode=" + elementCode + ", elementName=" + elementName + ", operCode=" + operCode
				+ ", operName=" + operName + ", role=" + role + "]";
	}
}
