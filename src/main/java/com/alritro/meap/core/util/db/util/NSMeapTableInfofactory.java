/*
 * Resolves an entity class's table name by the same rule as NSMeapEntityInfo: the NSMeapTable name
 * when present, otherwise the simple class name; a null class is rejected with NSMeapDBException.
 */
package com.alritro.meap.core.util.db.util;

import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.util.db.annotation.NSMeapTable;
import com.alritro.meap.core.util.db.entity.NSMeapTableInfoEntity;

/**
 * 实体类的表信息：表名取 NSMeapTable 注解，未标注时为类的简单名(与 NSMeapSQLiteDatabase 建表一致)
 */
public class NSMeapTableInfofactory {

	private static final NSMeapTableInfofactory INSTANCE = new NSMeapTableInfofactory();

	public static NSMeapTableInfofactory getInstance() {
		return INSTANCE;
	}

	public NSMeapTableInfoEntity getTableInfoEntity(Class<?> clazz) throws NSMeapDBException {
		if (clazz == null) {
			throw new NSMeapDBException("实体类为空");
		}
		NSMeapTable table = clazz.getAnnotation(NSMeapTable.class);
		NSMeapTableInfoEntity entity = new NSMeapTableInfoEntity();
		// Example: an unannotated class User gives table User.
		entity.setTableName(table != null ? table.name() : clazz.getSimpleName());
		return entity;
	}
}
