/*
 * Runtime-visible class annotation whose name is used as the table name instead of the class's
 * simple name.
 */
package com.alritro.meap.core.util.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体对应的表名；未标注时表名为类的简单名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface NSMeapTable {
	String name();
}
