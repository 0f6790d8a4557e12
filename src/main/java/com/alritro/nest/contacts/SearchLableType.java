package com.alritro.nest.contacts;

/**
 * 搜索页面标签类型
 *
 */
public class SearchLableType {
	/**标识：全部*/
	public static final int ALL = 0;
	/**标识：部门*/
	public static final int DEPT = 1;
	/**标识：职位*/
	public static final int JOB = 2;
}
