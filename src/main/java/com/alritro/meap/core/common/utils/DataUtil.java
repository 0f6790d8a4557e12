package com.alritro.meap.core.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 集合数据工具类
 */
public class DataUtil {

	/**
	 * 数组转为可修改的列表，null 得到空列表
	 */
	public static <T> List<T> getList(T[] array) {
		List<T> list = new ArrayList<T>();
		if (array != null) {
			list.addAll(Arrays.asList(array));
		}
		return list;
	}
}
