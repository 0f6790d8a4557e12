package com.alritro.meap.core.common.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 反射工具：setter 与属性名，数组元素的类型判断
 */
public class ReflectUtil {

	/**
	 * 类的公有单参数 setXxx 方法
	 */
	public static Method[] getSetters(Class<?> clazz) {
		List<Method> list = new ArrayList<Method>();
		for (Method method : clazz.getMethods()) {
			if (method.getName().startsWith("set") && method.getName().length() > 3
					&& method.getParameterTypes().length == 1 && !Modifier.isStatic(method.getModifiers())) {
				list.add(method);
			}
		}
		return list.toArray(new Method[list.size()]);
	}

	/**
	 * setter 名对应的属性名，如 setUserName 得 userName
	 */
	public static String getProperty(String setterName) {
		String name = setterName.substring(3);
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * 是否为对象数组(元素非基本类型，可作 Object[] 使用)
	 */
	public static boolean isPrimitiveArray(Class<?> clazz) {
		return clazz.isArray() && !clazz.getComponentType().isPrimitive();
	}

	/**
	 * 数组元素是否都是简单值(字符串、数字、布尔、字符、日期)
	 */
	public static boolean isPrimitiveAllClass(Object[] array) {
		for (Object o : array) {
			if (o != null && !(o instanceof String || o instanceof Number || o instanceof Boolean
					|| o instanceof Character || o instanceof Date || o instanceof BigDecimal)) {
				return false;
			}
		}
		return true;
	}
}
