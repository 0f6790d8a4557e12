package com.alritro.meap.core.common.reflect;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * <pre>
 * 执行器
 * </pre>
 */
public class Executor {
	/**
	 * <pre>
	 * 根据执行器获取指定函数
	 * </pre>
	 * 
	 * @param obj
	 *            对象
	 * @param methodName
	 *            方法名
	 * @param types
	 *            参数类型数组
	 * @return 如果存在该方法，返回函数，否则返回null
	 */
	public static Method findMethod(Object obj, String methodName, Class[] types) {
		Method result = null;
		try {
			// getMethod finds only public methods, inherited ones included, and the types must
			// match the declared parameters exactly.
			result = obj.getClass().getMethod(methodName, types);
		} catch (NoSuchMethodException e) {
			// A missing method is only logged; the caller gets null and must check it.
			Log.e(Executor.class.toString(), "NoSuchMethodException:  "
					+ methodName);
		}
		return result;
	}

	/**
	 * <pre>
	 * 根据反射获得函数，并返回执行结果
	 * </pre>
	 * 
	 * @param obj
	 *            对象
	 * @param method
	 *            函数
	 * @param parameters
	 *            参数
	 * @return 执行结果
	 * @throws Exception 只要执行过程出现异常，直接抛到上层
	 */
	public static Object executeMethod(Object obj, Method method,
			Object... parameters) throws Exception {
		// Exceptions thrown inside the method arrive wrapped in InvocationTargetException.
		return method.invoke(obj, parameters);
	}
}
