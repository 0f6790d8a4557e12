package com.alritro.meap.core.common.reflect;

import android.util.Log;

/**
 * <pre>
 * 数表达式执行
 * </pre>
 * 
 */
public class ExpressionTools {

	private static final String PROP_RESULT = "result";

	/**
	 * <pre>
	 * 执行数学表达式
	 * </pre>
	 * 
	 * @param str
	 *            Script
	 * @param point 小数位数，当前未使用
	 * @return 方法运行结果
	 */
	public static String executeMathExp(String str, int point) {
		// Null or empty input and any evaluation failure all yield "0"; errors are only logged.
		String result = "0";
		if (str == null || str.equals("")) {
			return result;
		}
		try {
			//进行完整运算
			InterpreterWrapper ip = new InterpreterWrapper();
			// True wraps str as result=(str), so str must be a single expression.
			ip.eval(str, true);
			// getDouble rounds through NumberUtils.round before the value becomes text.
			result = String.valueOf(ip.getDouble(PROP_RESULT));
		} catch (Exception e) {
			Log.e(ExpressionTools.class.toString(), "executeCompExp(...):"
					+ e.getMessage());
		}
		return result;
	}

	/**
	 * <pre>
	 * 执行表达式
	 * </pre>
	 * 
	 * @param exp
	 *            字符串
	 * @param paramName
	 *            绑定对象的变量名
	 * @param obj
	 *            myScope
	 * @return 执行结果
	 */
	public static String executeExpression(String exp, String paramName,
			Object obj) {
		// Null or empty input and any failure both yield ""; errors are only printed.
		String result = "";
		if (exp == null || exp.equals("")) {
			return result;
		}

		try {
			InterpreterWrapper ip = new InterpreterWrapper();
			// Binds obj under paramName so exp can refer to it by that name.
			ip.set(paramName, obj);
			ip.eval(exp, true);
			result = ip.getString(PROP_RESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
