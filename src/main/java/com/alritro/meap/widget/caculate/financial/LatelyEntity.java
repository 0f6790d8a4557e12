/*
 * Plain holder for three string properties, id, name and value, with getters and setters and no
 * checks or logic.
 */
package com.alritro.meap.widget.caculate.financial;

/**
 * 下拉选项：编号、显示名与取值
 */
public class LatelyEntity {

	private String id;
	private String name;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
