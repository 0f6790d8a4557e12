package com.alritro.meap.core.dmo;

/**
 * 数据节点内置支持的数据类型
 *
 */
public enum EndpointEnum {
	/**
	 * Integer类型
	 */
	INTEGER,
	/**
	 * Long类型
	 */
	LONG,
	/**
	 * 小数类型
	 */
	DECIMAL,
	/**
	 * 时间类型
	 */
	TIME,
	/**
	 * 文件类型
	 */
	FILE,
	/**
	 * 字符串类型
	 */
	STRING,
	/**
	 * 布尔类型
	 */
	BOOLEAN,
	/**
	 * 短整形
	 */
	SHORT,
	/**
	 * 大长整形
	 */
	BIGINTEGER,
	/**
	 * 自定义的数据类型
	 */
	CUSTOM;
}
