package com.alritro.meap.core.common.utils;

/**
 * 按类名加载类
 */
public class ClassLoaderUtils {

	@SuppressWarnings("unchecked")
	public static <T> Class<T> loadClass(String className) throws ClassNotFoundException {
		return (Class<T>) Class.forName(className.trim(), true, ClassLoaderUtils.class.getClassLoader());
	}
}
