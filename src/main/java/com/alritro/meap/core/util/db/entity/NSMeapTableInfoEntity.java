/*
 * Plain holder for a table name, filled by NSMeapTableInfofactory.
 */
package com.alritro.meap.core.util.db.entity;

/**
 * 实体类对应的表信息
 */
public class NSMeapTableInfoEntity {

	private String tableName;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
