package com.alritro.meap.core.dmo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据节点类型声明：suffix 为节点名在报文中的类型后缀（如 "s" 对应 "name.s"）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface DMT {
	String suffix();
}
