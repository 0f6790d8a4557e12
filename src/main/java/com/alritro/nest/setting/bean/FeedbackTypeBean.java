/*
 * Plain holder for one feedback category, carrying its id, code and display name through getters
 * and setters with no checks; any field may be null.
 */
package com.alritro.nest.setting.bean;

/**
 * 意见反馈类型
 */
public class FeedbackTypeBean {

	/** 类型id */
	private String typeId;
	/** 类型编码 */
	private String typeCode;
	/** 类型名称 */
	private String typeName;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
