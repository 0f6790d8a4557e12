/*
 * Plain holder for two string properties, name and ibm, with getters and setters and no checks.
 */
package com.alritro.meap.widget.cascade.mode;

/**
 * 省份(表 TPROVINCE)：名称与编码
 */
public class TProvince {

	private String name;
	private String ibm;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIbm() {
		return ibm;
	}

	public void setIbm(String ibm) {
		this.ibm = ibm;
	}
}
